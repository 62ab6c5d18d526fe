/*
 * Draws the giving overview: a list of years topped by an all-time total, and a single-year screen
 * with a summary card and a grid of month cells. YearsScreen reads state.yearSummaries, and
 * YearScreen reads state.selectedYear. Both send back, year-step and selection events out through
 * callbacks and keep no state of their own apart from scroll position. Amounts are formatted
 * through the money and moneyCompact functions on UiState. Each MiniBar is scaled against the
 * largest given amount in its group, so the bars compare years or months with one another.
 */
package app.ixvitra.giving.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import app.ixvitra.giving.domain.Money
import app.ixvitra.giving.domain.MonthSummary
import app.ixvitra.giving.domain.YearSummary

import java.time.YearMonth
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The header row with the back button is always shown. Below it comes either a hint or the
 * all-time card followed by the lazy year list. Items are keyed by each summary's year through the
 * lambda handed to YearsScreenKeyAt, so a row keeps its identity when the list changes.
 */
@Composable
fun YearsScreen(
    state: UiState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onSelectYear: (Int) -> Unit,
) {
    Column(modifier = modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.padding(end = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack, content = OverviewButtonContent.backIcon)
            Text("Overview", style = MaterialTheme.typography.titleLarge)
        }

        // When no year has any data, only the hint is drawn, and AllTimeCard is never called.
        if (state.yearSummaries.isEmpty()) {
            Text(
                text = "No giving recorded yet. Add a gift, a plan or money received.",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 20.dp, vertical = 24.dp),
            )
        } else {
            // The card sits in the outer Column above the LazyColumn, so it stays in place while
            // only the year list scrolls.
            AllTimeCard(state)
            val summaries = state.yearSummaries
            LazyColumn {
                items(
                    count = summaries.size,
                    key = YearsScreenKeyAt({ it.year }, summaries),
                    contentType = YearsScreenContentTypeAt(YearsScreenNullContentType, summaries),
                ) { index ->
                    YearsScreenItem(this, index, summaries, state, onSelectYear)
                }
            }
        }
    }
}

/**
 * Sums given, planned, received and salary cents across every year, then lays them out as a small
 * stacked summary. Received and planned lines appear only when their totals are positive.
 */
@Composable
private fun AllTimeCard(state: UiState) {
    val summaries = state.yearSummaries
    // This repeats the caller's emptiness check, so the card draws nothing if it is ever called
    // with no years.
    if (summaries.isEmpty()) return
    val totalGiven = summaries.sumOf { it.givenCents }
    val totalPlanned = summaries.sumOf { it.plannedCents }
    val totalReceived = summaries.sumOf { it.receivedCents }
    val totalSalary = summaries.sumOf { it.salaryCents }
    // A salary total of zero or less becomes null through takeIf, so no ratio is computed without
    // a salary base. For example, 50000 given against 1000000 salary cents is a 5 percent ratio,
    // and Money.formatPercent produces its text. A null result falls through to "Salary not
    // recorded".
    val percent =
        Money.formatPercent(
            totalGiven,
            totalSalary.takeIf { it > 0 },
        )

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .padding(bottom = 8.dp),
    ) {
        Text(
            text = "All time",
            style = MaterialTheme.typography.labelLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(
            text = state.money(totalGiven),
            style = MaterialTheme.typography.headlineMedium,
            color = MaterialTheme.colorScheme.primary,
        )
        if (totalReceived > 0) {
            Text(
                text = "Received ${state.money(totalReceived)}",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.secondary,
            )
        }
        // Planned amounts are summed on their own and never added to totalGiven, which is why the
        // label says they are not counted.
        if (totalPlanned > 0) {
            Text(
                text = "Planned ${state.money(totalPlanned)} · not counted",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        Text(
            text = percent?.let { "$it of recorded salary" } ?: "Salary not recorded",
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

/**
 * A single tappable year entry. It takes formatter functions instead of the whole UiState, so it
 * depends only on the YearSummary and the scaling maximum. maxGiven is the largest given amount
 * among the rows being compared, and this row's bar is drawn as a fraction of it.
 */
@Composable
internal fun YearRow(
    summary: YearSummary,
    money: (Long) -> String,
    moneyCompact: (Long) -> String,
    maxGiven: Long,
    onClick: () -> Unit,
) {
    // A null percentLabel switches the salary line to "Salary not set" instead of showing an
    // amount and a percentage.
    val percent = summary.percentLabel
    Column(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 20.dp, vertical = 14.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(
                text = summary.year.toString(),
                style = MaterialTheme.typography.titleMedium,
                modifier = Modifier.weight(1f),
            )
            Text(
                text = money(summary.givenCents),
                style = MaterialTheme.typography.titleMedium,
            )
        }
        if (summary.receivedCents > 0) {
            Text(
                text = "Received ${money(summary.receivedCents)}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.secondary,
            )
        }
        if (summary.plannedCents > 0) {
            Text(
                text = "Planned ${money(summary.plannedCents)} · not counted",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.tertiary,
            )
        }
        Text(
            text = if (percent != null) {
                "${money(summary.salaryCents)} salary · $percent"
            } else {
                "Salary not set"
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The average is described as per giving month, and the count is shown against 12, for
        // example "3 of 12". With zero giving months a fixed message replaces the average.
        Text(
            text = if (summary.givingMonths > 0) {
                "avg ${moneyCompact(summary.averageGivenCents)} / giving month · ${summary.givingMonths} of 12"
            } else {
                "No giving months yet"
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Spacer(Modifier.height(6.dp))
        // A maxGiven of zero or less yields an empty bar instead of dividing by it. For example,
        // 30000 given against a maximum of 120000 fills a quarter of the width.
        MiniBar(
            fraction = if (maxGiven <= 0) 0f else summary.givenCents.toFloat() / maxGiven.toFloat(),
            color = MaterialTheme.colorScheme.primary,
        )
    }
}

/**
 * A vertically scrolling year view. A header holds back, previous-year and next-year buttons
 * around the year number, plus a Years text button. Then come the summary card and the month grid.
 * Which year is shown comes entirely from state.selectedYear, so the step buttons only work once
 * the caller updates that state.
 */
@Composable
fun YearScreen(
    state: UiState,
    modifier: Modifier = Modifier,
    onBack: () -> Unit,
    onYears: () -> Unit,
    onPreviousYear: () -> Unit,
    onNextYear: () -> Unit,
    onSelectMonth: (YearMonth) -> Unit,
) {
    val summary = state.selectedYear
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 8.dp),
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            IconButton(onClick = onBack, content = OverviewButtonContent.backToYearsIcon)
            IconButton(onClick = onPreviousYear, content = OverviewButtonContent.previousYearIcon)
            Text(
                text = summary.year.toString(),
                style = MaterialTheme.typography.titleLarge,
                modifier = Modifier.weight(1f),
                textAlign = TextAlign.Center,
            )
            IconButton(onClick = onNextYear, content = OverviewButtonContent.nextYearIcon)
            TextButton(onClick = onYears, content = OverviewButtonContent.yearsLabel)
        }

        Spacer(Modifier.height(8.dp))
        YearSummaryCard(summary, state)
        Spacer(Modifier.height(16.dp))

        // This is the scaling maximum shared by all month cells. An empty month list falls back to
        // 1, and coerceAtLeast(1) keeps the divisor positive when every month has zero given, so
        // all bars come out empty.
        val maxGiven = (summary.months.maxOfOrNull { it.givenCents } ?: 1L).coerceAtLeast(1)

        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Month cells per row depend on the available width.
            val columns = when {
                // For example, 12 months make 2 rows at 6 columns, 3 rows at 4 columns and 4 rows
                // at 3 columns.
                maxWidth >= 900.dp -> 6
                maxWidth < 600.dp -> 3
                else -> 4
            }
            // chunked leaves any remainder in a shorter last row. For example, 10 months at 4
            // columns give rows of 4, 4 and 2.
            val rows = summary.months.chunked(columns)
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                rows.forEach { rowMonths ->
                    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        // The cell whose month equals state.month gets the primary-colored border.
                        // Each click passes that cell's own YearMonth to onSelectMonth.
                        rowMonths.forEach { month ->
                            MonthCell(
                                summary = month,
                                moneyCompact = YearScreenMoneyCompactRef(state),
                                maxGiven = maxGiven,
                                current = state.month == month.month,
                                onClick = { onSelectMonth(month.month) },
                                modifier = Modifier.weight(1f),
                            )
                        }
                        // Fill a short last row so the cells keep equal widths.
                        repeat(columns - rowMonths.size) { Spacer(Modifier.weight(1f)) }
                    }
                }
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}

/**
 * An outlined card with the year's given total as the headline, optional planned and received
 * lines, the salary line, and a row of three equal-width stats.
 */
@Composable
private fun YearSummaryCard(
    summary: YearSummary,
    state: UiState,
) {
    Card(
        modifier = Modifier.fillMaxWidth(),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        Column(Modifier.padding(20.dp)) {
            Text(
                text = "Given",
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            Text(
                text = state.money(summary.givenCents),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.primary,
            )
            if (summary.plannedCents > 0) {
                Text(
                    text = "Planned ${state.money(summary.plannedCents)} · not counted",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.tertiary,
                )
            }
            if (summary.receivedCents > 0) {
                Text(
                    text = "Received ${state.money(summary.receivedCents)}",
                    style = MaterialTheme.typography.labelLarge,
                    color = MaterialTheme.colorScheme.secondary,
                )
            }
            Spacer(Modifier.height(8.dp))
            Text(
                text = if (summary.percentLabel != null) {
                    "${state.money(summary.salaryCents)} salary · ${summary.percentLabel}"
                } else {
                    "Salary not set"
                },
                style = MaterialTheme.typography.titleMedium,
            )
            // The note appears only when salary covers some but not all months. Counts of 0 or 12
            // show no note.
            if (summary.salaryMonths in 1..11) {
                Text(
                    text = "Salary set for ${summary.salaryMonths} of 12 months",
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            Spacer(Modifier.height(12.dp))
            Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                // With no giving months the average has no meaning, so a dash is shown instead.
                YearStat(
                    label = "Avg / giving month",
                    value = if (summary.givingMonths > 0) {
                        state.moneyCompact(summary.averageGivenCents)
                    } else {
                        "—"
                    },
                    modifier = Modifier.weight(1f),
                )
                YearStat(
                    label = "Avg % / salary month",
                    value = summary.averagePercentLabel ?: "—",
                    modifier = Modifier.weight(1f),
                )
                YearStat(
                    label = "Giving months",
                    value = "${summary.givingMonths}/12",
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/**
 * A label-over-value pair. The caller passes a weighted modifier so the three stats share the row
 * width equally.
 */
@Composable
private fun YearStat(label: String, value: String, modifier: Modifier = Modifier) {
    Column(modifier = modifier) {
        Text(
            text = label,
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Text(text = value, style = MaterialTheme.typography.titleSmall)
    }
}

/**
 * A clickable month tile at least 96dp tall. It shows the short month name, the given amount or a
 * dash, a bar scaled to maxGiven, and optional planned ("~") and received ("+") amounts in compact
 * form. The border is drawn in primary only for the current month.
 */
@Composable
private fun MonthCell(
    summary: MonthSummary,
    current: Boolean,
    moneyCompact: (Long) -> String,
    maxGiven: Long,
    modifier: Modifier = Modifier,
    onClick: () -> Unit,
) {
    // The default locale is read on every composition and applied to the shared formatter, so
    // month names follow the device language.
    val locale = Locale.getDefault()
    val shape = MaterialTheme.shapes.medium
    Column(
        modifier = modifier
            .heightIn(min = 96.dp)
            .clip(shape)
            .border(
                1.dp,
                if (current) {
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                },
                shape,
            )
            .clickable(onClick = onClick)
            .padding(10.dp),
    ) {
        Text(
            text = summary.month.format(monthShort.withLocale(locale)),
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // The given amount is kept to one line with an ellipsis, so narrow cells in a six-column
        // row don't grow taller.
        Text(
            text = if (summary.givenCents > 0) moneyCompact(summary.givenCents) else "—",
            style = MaterialTheme.typography.titleSmall,
            color = if (summary.givenCents > 0) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurfaceVariant
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        Spacer(Modifier.height(6.dp))
        // Same scaling as in YearRow: a maximum of zero or less gives an empty bar.
        MiniBar(
            fraction = if (maxGiven <= 0) 0f else summary.givenCents.toFloat() / maxGiven.toFloat(),
            color = MaterialTheme.colorScheme.primary,
        )
        if (summary.plannedCents > 0) {
            Text(
                text = "~${moneyCompact(summary.plannedCents)}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.tertiary,
                maxLines = 1,
            )
        }
        if (summary.receivedCents > 0) {
            Text(
                text = "+${moneyCompact(summary.receivedCents)}",
                style = MaterialTheme.typography.labelSmall,
                color = MaterialTheme.colorScheme.secondary,
                maxLines = 1,
            )
        }
    }
}

/**
 * A 4dp rounded track in surfaceVariant with a filled inner box whose width is the clamped
 * fraction. For example, 1.3 fills the whole track and a negative value shows only the track.
 */
@Composable
private fun MiniBar(fraction: Float, color: Color) {
    Box(
        Modifier
            .fillMaxWidth()
            .height(4.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(MaterialTheme.colorScheme.surfaceVariant),
    ) {
        Box(
            Modifier
                .fillMaxWidth(fraction.coerceIn(0f, 1f))
                .fillMaxHeight()
                .background(color),
        )
    }
}

/**
 * The formatter is built once at top level, since DateTimeFormatter is immutable. withLocale at
 * each use returns a locale-specific copy and leaves this one unchanged.
 */
private val monthShort = DateTimeFormatter.ofPattern("MMM")
