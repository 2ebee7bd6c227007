package app.weldevik.state;

/**
 * The feature an analytics event belongs to; its key goes into the event category.
 */
public enum CommandType {
    BT_CONNECTION("bt_connection"),
    COLLAGE_AND_SPLIT_PRINT("collage_and_split_print"),
    MOVIE_PRINT("movie_print"),
    PRINT_HISTORY("print_history"),
    SAVE_TO_GALLERY("save_to_gallery"),
    SETTINGS("settings"),
    SIMPLE_PRINT("simple_print"),
    TEMPLATE_PRINT("template_print"),
    TEXT_EDIT_Print("text_edit");

    private final String key;

    CommandType(String key) {
        this.key = key;
    }

    public final String getKey() {
        return key;
    }
}
