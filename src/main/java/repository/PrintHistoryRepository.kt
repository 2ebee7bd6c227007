package repository

import app.history.entity.PrintHistoryEntitiesModel
import com.elsadex.instaxbod.WeldevikApplication

/**
 * Stores a print-history entry off the main thread: the print row first, then its video row (if
 * any) pointing at the new print's id. The completion gets the saved entry on that thread.
 */
object PrintHistoryRepository {

    fun save(entities: PrintHistoryEntitiesModel, completion: (PrintHistoryEntitiesModel) -> Unit) {
        Thread {
            val database = WeldevikApplication.databaseObject
            val photoId = database.printHistoryDao().insertPrint(entities.printHistory)
            entities.weldevikAirVideoEntity?.let { video ->
                video.photoId = photoId.toInt()
                database.iconDao().insertVideo(video)
            }
            completion(entities)
        }.start()
    }
}
