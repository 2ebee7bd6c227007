package trivia

import android.content.Context
import com.elsadex.instaxbod.model.TriviaResult
import com.elsadex.instaxbod.model.TriviaUserAnswer

/**
 * Scores the two people's answers. Per question (one per trait) the closer their answers, the
 * higher the trait: the same answer gives 20, each step apart takes 4 off (1 and 5 give 4). The
 * total is the sum of the five traits, 20..100. Null unless all five questions have both answers.
 */
object TriviaResultCalculator {
    const val MAX_TRAIT_POINT = 20
    const val STEP = 4

    @JvmStatic
    fun traitPoint(answer: TriviaUserAnswer): Int =
        MAX_TRAIT_POINT - STEP * Math.abs(answer.userOneOption - answer.userTwoOption)

    @JvmStatic
    fun calculate(context: Context, answers: List<TriviaUserAnswer>): TriviaResult? {
        if (answers.size < 5 || answers.take(5).any { it.userOneOption !in 1..5 || it.userTwoOption !in 1..5 }) {
            return null
        }
        val points = answers.take(5).map { traitPoint(it) }
        val result = TriviaResult()
        result.setTraitOneId(answers[0].questionId); result.setTraitOneName(answers[0].trait); result.setTraitOnePoint(points[0])
        result.setTraitTwoId(answers[1].questionId); result.setTraitTwoName(answers[1].trait); result.setTraitTwoPoint(points[1])
        result.setTraitThreeId(answers[2].questionId); result.setTraitThreeName(answers[2].trait); result.setTraitThreePoint(points[2])
        result.setTraitFourId(answers[3].questionId); result.setTraitFourName(answers[3].trait); result.setTraitFourPoint(points[3])
        result.setTraitFiveId(answers[4].questionId); result.setTraitFiveName(answers[4].trait); result.setTraitFivePoint(points[4])
        result.setTotalPoints(points.sum())
        return result
    }
}
