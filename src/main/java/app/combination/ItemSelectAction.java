/*
 * Deferred layout switch for the yes button of the confirmation dialog. It keeps the fragment and
 * the chosen thumbnail index, and invoking it shows that combination.
 */
package app.combination;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ItemSelectAction extends Lambda implements Function0 {
    final CombinationPrintFragment fragment;
    final int index;

    ItemSelectAction(CombinationPrintFragment fragment, int index) {
        super(0);
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public Object invoke() {
        select();
        return Unit.INSTANCE;
    }

    private void select() {
        fragment.showCombination(index);
    }
}
