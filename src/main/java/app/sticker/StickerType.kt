package app.sticker

/**
 * Sticker categories; [value] is also the category's position in the collection screen and in
 * StickerIcons/stickerList.json.
 */
enum class StickerType(val value: Int) {
    EMOJI(0),
    STICKER_PACK_1(1),
    STICKER_PACK_2(2),
    STICKER_PACK_3(3),
    ZENVAVEL(4)
}
