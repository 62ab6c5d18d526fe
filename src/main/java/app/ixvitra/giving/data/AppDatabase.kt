/*
 * Declares the Room database for gifts, salaries and receipts at schema version 4 and hands out
 * one shared instance.
 */
package app.ixvitra.giving.data

import android.content.Context
import androidx.room3.Database
import androidx.room3.Room
import androidx.room3.RoomDatabase
import androidx.sqlite.driver.AndroidSQLiteDriver

@Database(
    entities = [GiftEntity::class, SalaryEntity::class, ReceiptEntity::class],
    version = 4,
    exportSchema = true,
)
abstract class AppDatabase : RoomDatabase() {

    abstract fun gifts(): GiftDao

    abstract fun salaries(): SalaryDao

    abstract fun receipts(): ReceiptDao

    companion object {
        @Volatile
        private var instance: AppDatabase? = null

        fun get(context: Context): AppDatabase =
            instance ?: synchronized(this) {
                // Checked again inside the lock so two threads racing past the first check still
                // build only one database, and the application context keeps the singleton from
                // holding an activity.
                instance ?: Room.databaseBuilder<AppDatabase>(
                    context.applicationContext,
                    "ixvitra.db",
                ).setDriver(AndroidSQLiteDriver())
                    .addMigrations(MIGRATION_1_2, MIGRATION_2_3, MIGRATION_3_4)
                    .build()
                    .also { instance = it }
            }
    }
}
