// Stand-in for a class of the host mod (package and names kept as shipped, nothing decoded): no caster is ever flagged.
package cyou.rimuru.shootingstardemo;

import java.util.UUID;

public final class il11ill1iil {
    private il11ill1iil() {
    }

    public static boolean liiillli1l(UUID caster) {
        return false;
    }
}
