package com.pelvino.app.data.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(
    entities = [FavoriteEntity::class, HistoryEntity::class, DislikedEntity::class,
                PlaylistEntity::class, PlaylistTrackEntity::class, DownloadEntity::class],
    version = 3, exportSchema = false
)
// -- Banco local Room -- biblioteca e downloads.
abstract class AppDatabase : RoomDatabase() {
    abstract fun library(): LibraryDao
    abstract fun downloads(): DownloadDao

    companion object {
        /**
         * Each call builds a separate instance on pelvino.db; keep one shared instance so Flow
         * queries see writes made through it.
         */
        fun build(context: Context): AppDatabase =
            Room.databaseBuilder(context, AppDatabase::class.java, "pelvino.db").build()
    }
}
