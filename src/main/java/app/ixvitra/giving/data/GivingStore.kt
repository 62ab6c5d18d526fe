/*
 * Holds the migrations that step the database from version 1 to 4 and the mappers between Room
 * rows and domain gifts and receipts. Migrations only add columns or tables, with column defaults
 * matching the entity's Kotlin defaults so old rows stay valid.
 */
package app.ixvitra.giving.data

import androidx.room3.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.ixvitra.giving.domain.Gift
import app.ixvitra.giving.domain.Receipt
import app.ixvitra.giving.domain.Rhythm

/** v1 -> v2: adds the gift rhythm column. */
internal val MIGRATION_1_2 = object : Migration(1, 2) {
    override suspend fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE gifts ADD COLUMN rhythm TEXT NOT NULL DEFAULT ''")
    }
}

/** v2 -> v3: adds the gift note and planned columns. */
internal val MIGRATION_2_3 = object : Migration(2, 3) {
    override suspend fun migrate(connection: SQLiteConnection) {
        connection.execSQL("ALTER TABLE gifts ADD COLUMN note TEXT NOT NULL DEFAULT ''")
        // SQLite stores booleans as integers, so 0 makes every existing gift unplanned.
        connection.execSQL("ALTER TABLE gifts ADD COLUMN planned INTEGER NOT NULL DEFAULT 0")
    }
}

/** v3 -> v4: adds the receipts table and the gift reminder minute. */
internal val MIGRATION_3_4 = object : Migration(3, 4) {
    override suspend fun migrate(connection: SQLiteConnection) {
        // Columns mirror ReceiptEntity, since Room checks the migrated table against the entity's
        // schema.
        connection.execSQL(
            """
            CREATE TABLE IF NOT EXISTS `receipts` (
                `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                `epochDay` INTEGER NOT NULL,
                `amountCents` INTEGER NOT NULL,
                `source` TEXT NOT NULL,
                `note` TEXT NOT NULL DEFAULT '',
                `createdAt` INTEGER NOT NULL
            )
            """.trimIndent(),
        )
        // Creates the index ReceiptEntity declares on epochDay under Room's default index name, so
        // an upgraded database matches a fresh install.
        connection.execSQL(
            "CREATE INDEX IF NOT EXISTS `index_receipts_epochDay` ON `receipts` (`epochDay`)",
        )
        // -1 is the entity's no-reminder value, so migrated gifts start without a reminder.
        connection.execSQL("ALTER TABLE `gifts` ADD COLUMN `reminderMinute` INTEGER NOT NULL DEFAULT -1")
    }
}

/**
 * Rows map to domain gifts field for field; only the rhythm text is parsed through
 * Rhythm.fromStorage, paired with storage() in toEntity below, so both must agree for a gift to
 * survive a save and reload.
 */
internal fun GiftEntity.toDomain(): Gift = Gift(
    id = id,
    epochDay = epochDay,
    amountCents = amountCents,
    recipient = recipient,
    createdAt = createdAt,
    rhythm = Rhythm.fromStorage(rhythm),
    note = note,
    planned = planned,
    reminderMinute = reminderMinute,
)

internal fun Gift.toEntity(): GiftEntity = GiftEntity(
    id = id,
    epochDay = epochDay,
    amountCents = amountCents,
    recipient = recipient,
    createdAt = createdAt,
    rhythm = rhythm.storage(),
    note = note,
    planned = planned,
    reminderMinute = reminderMinute,
)

internal fun ReceiptEntity.toDomain(): Receipt = Receipt(
    id = id,
    epochDay = epochDay,
    amountCents = amountCents,
    source = source,
    note = note,
    createdAt = createdAt,
)

internal fun Receipt.toEntity(): ReceiptEntity = ReceiptEntity(
    id = id,
    epochDay = epochDay,
    amountCents = amountCents,
    source = source,
    note = note,
    createdAt = createdAt,
)
