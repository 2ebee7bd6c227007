/*
 * Enum of enabled and disabled states keyed "enable" and "disable", with a companion that converts
 * a Boolean to one of them.
 */
package app.weldevik.state;

import java.util.Objects;

public enum  EnableState {
    ENABLE("enable"),
    DISABLE("disable");

    private String key;

    public static final EnableState.Companion companion = new EnableState.Companion();

   EnableState(String key){
       this.key = key;
   }

    public final String getKey() {
        return this.key;
    }

    public static final class Companion {


        private Companion() {
        }

        /**
         * Only Boolean.TRUE gives ENABLE. Both false and null give DISABLE, because Objects.equals
         * accepts a null flag without throwing.
         */
        public final EnableState fromBoolean(Boolean flag) {
            return Objects.equals(flag, Boolean.TRUE) ? EnableState.ENABLE : EnableState.DISABLE;
        }
    }
}
