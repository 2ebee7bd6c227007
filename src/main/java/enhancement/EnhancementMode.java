package enhancement;

/** Modes of the image-enhancement (auto filter) engine. */
public enum EnhancementMode {
    MODE_NORMAL_SP2
}
