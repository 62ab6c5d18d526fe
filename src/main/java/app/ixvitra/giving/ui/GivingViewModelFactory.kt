/*
 * The factory creates UserPrefs and a GivingRepository over AppDatabase.get(app), then builds the
 * view model with the current pref values as its starting state. modelClass is not checked: a
 * GivingViewModel is returned and cast to T whatever is asked for, so the factory must only be
 * used for GivingViewModel.
 */
package app.ixvitra.giving.ui

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.ixvitra.giving.data.AppDatabase
import app.ixvitra.giving.data.GivingRepository
import app.ixvitra.giving.data.UserPrefs

class GivingViewModelFactory(
    private val app: Application,
) : ViewModelProvider.Factory {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val prefs = UserPrefs(app)
        val repo = GivingRepository(AppDatabase.get(app))
        return GivingViewModel(
            repo,
            prefs,
            app.applicationContext,
            prefs.currency.value,
            prefs.monthTab.value,
            prefs.defaultReminderMinute.value,
        ) as T
    }
}
