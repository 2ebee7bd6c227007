package app.weldevik.state;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import printer.PrinterType;

public enum LinkType {
    LINK("link", 1),
    LINK2("link2", 2);

    public static final Companion Companion = new Companion(null);
    private String value;
    private int id;

    LinkType(String value, int id) {
        this.value = value;
        this.id = id;
    }

    public final String getValue() {
        return value;
    }

    public final int getId() {
        return id;
    }

    public static final class Companion {

        /**
         * Maps a printer model to a link type. WELDEVIK_MINI_LINK2 gives LINK2 and every other model
         * falls to LINK, so a newly added model reports LINK until it gets a case. A null argument
         * throws from the parameter check.
         */
        public final LinkType fromPrinterType(PrinterType printerType) {
            Intrinsics.checkNotNullParameter(printerType, "printerType");
            LinkType linkType;
            switch (printerType) {
                case WELDEVIK_MINI_LINK2:
                    linkType = LinkType.LINK2;
                    break;
                default:
                    linkType = LinkType.LINK;
                    break;
            }
            return linkType;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
