package app.weldevik.state;

/**
 * Menu events under the ZENVAVEL screen. The parent key is read from Screen.ZENVAVEL.getKey()
 * when this enum initializes. Event name, tracking name and key are identical for each constant.
 */
public enum  CollectionMenuItem {
  MENU_SELECT(Screen.ZENVAVEL.getKey(),"selected_menu", "selected_menu","selected_menu"),
  MY_COLLECTION_COUNT(Screen.ZENVAVEL.getKey(),"my_collection_count", "my_collection_count","my_collection_count");

    private final String parentKey;
    private final String eventName;
    private final String trackingName;
    private final String key;
    CollectionMenuItem(String parentKey,String eventName,String trackingName,String key){
        this.parentKey = parentKey;
        this.eventName = eventName;
        this.trackingName = trackingName;
        this.key = key;
    }

    public final String getParentKey() {
        return this.parentKey;
    }

    public final String getKey() {
        return this.key;
    }
}
