/*
 * Gathers layout view ids from the app's generated R class into four public int arrays, one per
 * group of views: toolbar, spinner, list and button. Each array keeps its ids in the order
 * written, so code that walks a group by index sees them in that order.
 */
package app.res;

import com.selterix.R;

public final class ResourceIds {

    public static final int[] toolbarIds = {
            R.id.tvaction,
            R.id.ivmenu,
            R.id.ivatras,
            R.id.ivnotif
    };

    public static final int[] spinnerIds = {
            R.id.spanio,
            R.id.spCampaña,
            R.id.spEmpresa,
            R.id.spPuntoVenta,
            R.id.spTipoUsuario,
            R.id.tvusurio
    };

    public static final int[] listIds = {
            R.id.cardView,
            R.id.rlparenttitular,
            R.id.tvtip_p_t,
            R.id.lblTituloMenuPrincipal,
            R.id.vsombramenu,
            R.id.fl,
            R.id.view3,
            R.id.ivsyncsmall,
            R.id.clparentitem,
            R.id.ivitem,
            R.id.itemLayoutL,
            R.id.itemTitle,
            R.id.ivchevron,
            R.id.view
    };

    public static final int[] buttonIds = {
            R.id.btnLogout
    };
}
