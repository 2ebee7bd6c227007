/*
 * Maps each print feature to a fixed lowercase label returned by getLabel; these labels reappear
 * as the prefixes of the feature event names in AnalyticsEvent, such as "sketch_print" in
 * "sketch_print_collection_add".
 */
package analytics3;

/**
 * プリント機能タイプ。
 */
public enum PrintFeature {
    /** Simple Print機能 */
    SIMPLE_PRINT("simple_print"),
    /** 動画プリント機能 */
    VIDEO_PRINT("video_print"),
    /** カメラ機能 */
    WELDEVIK_CAMERA("weldevik_camera"),
    /** フレームプリント機能 */
    FRAME_PRINT("frame_print"),
    /** コラージュプリント機能 */
    COLLAGE_PRINT("collage_print"),
    /** MatchTest機能 */
    MATCH_TEST("match_test"),
    /** パーティプリント機能 */
    PARTY_PRINT("party_print"),
    /** weldevikAIR機能 */
    WELDEVIK_AIR("weldevik_air"),
    /** スケッチプリント機能 */
    SKETCH_PRINT("sketch_print"),
    /** プリント履歴 */
    PRINT_HISTORY("print_history");

    private final String label;

    PrintFeature(String label) {
        this.label = label;
    }

    /** 値ラベルを返す */
    public final String getLabel() {
        return label;
    }
}
