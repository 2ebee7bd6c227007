/*
 * Pairs two constants with the int values 1 and 2, which getValue returns.
 */
package analytics3;

public enum StepOption {
    ONE(1),
    TWO(2),
    ;

    private final int value;

    StepOption(int value){
        this.value = value;
    }

    public final int getValue(){
        return value;
    }
}
