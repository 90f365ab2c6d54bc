/*
 * Opens the screen that matches a scheduled notification and decides where leaving that screen
 * goes. launchScheduler sets the shared static restartPending flag before opening a screen;
 * handleExit later reads and clears it, sending the user to the menu or login instead of just
 * finishing the activity. Only handleExit clears the flag.
 */
package app.loading;

import com.selterix.controllers.application.AppDelegate;
import com.selterix.controllers.application.AppSessionHelper;

import app.core.session.SessionHolder;

public class SchedulerLauncher {

    public static boolean restartPending = false;

    public static void handleExit() {
        try {
            // With the flag set it is reset first, so a single exit is rerouted; without it the
            // current activity simply finishes. Any exception also falls back to menu or login.
            if (restartPending) {
                restartPending = false;
                goToHomeOrLogin();
            } else AppDelegate.getCurrentActivity().finish();
        } catch (Exception e) {
            e.printStackTrace();
            goToHomeOrLogin();
        }
    }

    // Opens the home screen with a session token, the login screen otherwise
    private static void goToHomeOrLogin() {
        String token = SessionHolder.instance.session.user.token;
        if (token == null || token.isEmpty()) AppSessionHelper.INSTANCE
                        .openLogin(AppDelegate.getAppContext());
        else AppSessionHelper.INSTANCE.openMenu(AppDelegate.getAppContext());
    }

    public static void launchScheduler(String scheduler, String info, String url) {
        // Set before the switch, so it stays set even when opening the screen throws.
        restartPending = true;

        switch (scheduler) {
            case ("AlbaranesScheduler"):
            case ("AlbaranesAvisosScheduler"): {
                AppSessionHelper.INSTANCE.openRecepciones(AppDelegate.getAppContext());
            } break;
            case ("PrevisionesSocios"): {
                AppSessionHelper.INSTANCE.openPrevisiones(AppDelegate.getAppContext());
            } break;
            case ("ComunicadosScheduler"): {
                AppSessionHelper.INSTANCE.openComunicados(AppDelegate.getAppContext());
            } break;
            case ("MuestreosScheduler"): {
                AppSessionHelper.INSTANCE.openClasificaciones(AppDelegate.getAppContext());
            } break;
            case ("NoticiasScheduler"): {
                // The module id is the text before the first slash, so "7/123" gives "7" and a url
                // starting with "/" gives an empty id. Without a slash the notifications list
                // opens, as for unknown scheduler names.
                if (url.contains("/")) {
                    String idModule = url.split("/")[0];
                    AppSessionHelper.INSTANCE.openNoticias(AppDelegate.getAppContext(), idModule);
                }
                else {
                    AppSessionHelper.INSTANCE.openNotificaciones(AppDelegate.getAppContext());
                }
            } break;
            case ("SubastaPartidasPrecio"): {
                AppSessionHelper.INSTANCE.openSubastasPrecios(AppDelegate.getAppContext());
            } break;
            default: {
                AppSessionHelper.INSTANCE.openNotificaciones(AppDelegate.getAppContext());
            }
        }
    }
}
