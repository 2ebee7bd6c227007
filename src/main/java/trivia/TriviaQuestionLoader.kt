package trivia

import android.content.Context
import com.elsadex.instaxbod.model.TriviaQuestion
import org.json.JSONArray

/**
 * The match test's five questions, one per trait, from assets/trivia/questions.json. Each has an id
 * (1..20: its trait's colour, see TraitPointIndication), a trait name, the question and five
 * answers.
 */
object TriviaQuestionLoader {
    const val QUESTIONS_ASSET = "trivia/questions.json"

    @JvmStatic
    fun load(context: Context): ArrayList<TriviaQuestion> {
        val json = context.assets.open(QUESTIONS_ASSET).bufferedReader().use { it.readText() }
        val array = JSONArray(json)
        val questions = ArrayList<TriviaQuestion>()
        for (i in 0 until array.length()) {
            val item = array.getJSONObject(i)
            val options = item.getJSONArray("options")
            questions.add(TriviaQuestion().apply {
                questionId = item.getInt("questionId")
                traitName = item.getString("traitName")
                question = item.getString("question")
                option_1 = options.getString(0)
                option_2 = options.getString(1)
                option_3 = options.getString(2)
                option_4 = options.getString(3)
                option_5 = options.getString(4)
            })
        }
        return questions
    }

    @JvmStatic
    fun getQuestions(context: Context): ArrayList<TriviaQuestion> = load(context)
}
