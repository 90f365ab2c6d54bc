/*
 * Fills the shared session with catalog data from a queries response: user types, companies, extra
 * company details and module images. onResponse acts only on string payloads from a QueriesRequest
 * whose JSON status is "OK". It walks results.annex.serie, maps each series reference to a case
 * number and writes into the lists and map held by SessionHolder.instance. Order inside the series
 * array matters, because the details series only updates companies already in the list. Any parse
 * failure is logged and stops the walk, keeping whatever earlier series already wrote.
 */
package app.loading;

import android.util.Log;

import app.api.QueriesRequest;
import app.main.model.Company;
import app.core.session.SessionHolder;
import app.main.model.UserType;
import app.http.NetworkListener;
import app.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatalogParser implements NetworkListener {

    /**
     * Single shared listener; it holds no state of its own, and all output goes to the session.
     */
    public static final CatalogParser instance = new CatalogParser();

    @Override
    public void onResponse(RequestParams requestParams, Object data) {
        try {
            // Responses from other request types, and non-string payloads, are ignored without a
            // log.
            if (requestParams.isCaller(QueriesRequest.class) &&
                data instanceof String) {
                String dataCase = (String) data;
                JSONObject response = new JSONObject(dataCase);
                // getString throws when "status" is missing, which lands in the catch below; any
                // other status value leaves the session untouched.
                if (response.getString("status").equals("OK")) {
                    JSONObject resultado = response.getJSONObject("results");
                    JSONObject annex = resultado.getJSONObject("annex");
                    JSONArray seriesArray = annex.getJSONArray("serie");

                    for (int numSerie = 0; numSerie < seriesArray.length(); numSerie++) {
                        // Each series needs both "reference" and "extra"; a missing one throws and
                        // abandons this and all later series.
                        String idSerie = seriesArray.getJSONObject(numSerie).getString("reference");
                        JSONArray jsonArray = seriesArray.getJSONObject(numSerie).getJSONArray("extra");

                        // The reference string is first turned into a number so the second switch
                        // keys on 0 to 3; unknown references get -1, which matches no case, so
                        // that series is skipped.
                        int caseId;
                        switch (idSerie) {
                            case "SelterixEntradaTipoUsuarios": {
                                caseId = 0;
                            }
                            break;
                            case "SoydeunicaEntradaEmpresas1": {
                                caseId = 1;
                            }
                            break;
                            case "SoydeunicaEntradaEmpresas2": {
                                caseId = 2;
                            }
                            break;
                            case "SelterixEntradaMenu": {
                                caseId = 3;
                            }
                            break;
                            default: {
                                caseId = -1;
                            }
                            break;
                        }

                        switch(caseId) {
                            case 0: {
                                // After the list is emptied, one UserType is appended per entry; a
                                // missing or null TipoUsuario, TipoNombre or TipoImagen leaves
                                // that field at its default instead of failing.
                                if (SessionHolder.instance.state.session.userTypes != null || !SessionHolder.instance.state.session.userTypes.isEmpty()) {
                                    SessionHolder.instance.state.session.userTypes.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    UserType perfil = new UserType();
                                    if (jsonArray.getJSONObject(i).has("TipoUsuario") && !jsonArray.getJSONObject(i).isNull("TipoUsuario")) {
                                        perfil.code = jsonArray.getJSONObject(i).getString("TipoUsuario");
                                    }
                                    if (jsonArray.getJSONObject(i).has("TipoNombre") && !jsonArray.getJSONObject(i).isNull("TipoNombre")) {
                                        perfil.name = jsonArray.getJSONObject(i).getString("TipoNombre");
                                    }
                                    if (jsonArray.getJSONObject(i).has("TipoImagen") && !jsonArray.getJSONObject(i).isNull("TipoImagen")) {
                                        perfil.image = jsonArray.getJSONObject(i).getString("TipoImagen");
                                    }
                                    SessionHolder.instance.state.session.userTypes.add(perfil);
                                }
                            } break;
                            case 1: {
                                // Same pattern as the user types, building one Company per entry
                                // from CodigoUnica, EmpresaNombre and EmpresaImagen after the
                                // companies list is emptied.
                                if (SessionHolder.instance.state.session.userTypes != null || !SessionHolder.instance.state.session.userTypes.isEmpty()) {
                                    SessionHolder.instance.state.session.companies.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    Company pointOfSale = new Company();
                                    if (jsonArray.getJSONObject(i).has("CodigoUnica") && !jsonArray.getJSONObject(i).isNull("CodigoUnica")) {
                                        pointOfSale.code = jsonArray.getJSONObject(i).getString("CodigoUnica");
                                    }
                                    if (jsonArray.getJSONObject(i).has("EmpresaNombre") && !jsonArray.getJSONObject(i).isNull("EmpresaNombre")) {
                                        pointOfSale.name = jsonArray.getJSONObject(i).getString("EmpresaNombre");
                                    }
                                    if (jsonArray.getJSONObject(i).has("EmpresaImagen") && !jsonArray.getJSONObject(i).isNull("EmpresaImagen")) {
                                        pointOfSale.image = jsonArray.getJSONObject(i).getString("EmpresaImagen");
                                    }
                                    SessionHolder.instance.state.session.companies.add(pointOfSale);
                                }
                            } break;
                            case 2: {
                                // Merges details into companies already in the list by matching
                                // CodigoUnica, checking every entry against every company. With
                                // codes "A" and "B" loaded, an entry with CodigoUnica "B" changes
                                // only B; an entry matching no code is dropped, and companies
                                // sharing a code are all updated. CodigoUnica is read with
                                // getString, so an entry without it throws and ends parsing.
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    for (int j = 0; j < SessionHolder.instance.state.session.companies.size(); j++) {
                                        if (SessionHolder.instance.state.session.companies.get(j).code.equals(jsonArray.getJSONObject(i).getString("CodigoUnica"))) {
                                            // Only present, non-null fields overwrite; absent ones
                                            // keep their earlier values, and every field,
                                            // including the two Activo flags, is stored as a
                                            // string.
                                            if (jsonArray.getJSONObject(i).has("CifEmpresa") && !jsonArray.getJSONObject(i).isNull("CifEmpresa")) {
                                                SessionHolder.instance.state.session.companies.get(j).cif = jsonArray.getJSONObject(i).getString("CifEmpresa");
                                            }
                                            if (jsonArray.getJSONObject(i).has("TelefonoSocios") && !jsonArray.getJSONObject(i).isNull("TelefonoSocios")) {
                                                SessionHolder.instance.state.session.companies.get(j).partnersPhone = jsonArray.getJSONObject(i).getString("TelefonoSocios");
                                            }
                                            if (jsonArray.getJSONObject(i).has("TelefonoPrevisiones") && !jsonArray.getJSONObject(i).isNull("TelefonoPrevisiones")) {
                                                SessionHolder.instance.state.session.companies.get(j).pensionsPhone = jsonArray.getJSONObject(i).getString("TelefonoPrevisiones");
                                            }
                                            if (jsonArray.getJSONObject(i).has("TelefonoPrevisionesBio") && !jsonArray.getJSONObject(i).isNull("TelefonoPrevisionesBio")) {
                                                SessionHolder.instance.state.session.companies.get(j).pensionsBioPhone = jsonArray.getJSONObject(i).getString("TelefonoPrevisionesBio");
                                            }
                                            if (jsonArray.getJSONObject(i).has("TelefonoTrabajadores") && !jsonArray.getJSONObject(i).isNull("TelefonoTrabajadores")) {
                                                SessionHolder.instance.state.session.companies.get(j).workersPhone = jsonArray.getJSONObject(i).getString("TelefonoTrabajadores");
                                            }
                                            if (jsonArray.getJSONObject(i).has("ActivoSocios") && !jsonArray.getJSONObject(i).isNull("ActivoSocios")) {
                                                SessionHolder.instance.state.session.companies.get(j).partnersActive = jsonArray.getJSONObject(i).getString("ActivoSocios");
                                            }
                                            if (jsonArray.getJSONObject(i).has("ActivoTrabajadores") && !jsonArray.getJSONObject(i).isNull("ActivoTrabajadores")) {
                                                SessionHolder.instance.state.session.companies.get(j).workersActive = jsonArray.getJSONObject(i).getString("ActivoTrabajadores");
                                            }
                                        }
                                    }
                                }
                            } break;
                            case 3: {
                                if (SessionHolder.instance.state.session.userTypes != null || !SessionHolder.instance.state.session.userTypes.isEmpty()) {
                                    SessionHolder.instance.state.session.moduleImages.clear();
                                }
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    // Each entry maps ModuloReferencia to ModuloImagen; a repeated
                                    // reference keeps the last image, and both keys are required
                                    // or parsing stops.
                                    SessionHolder.instance.state.session.moduleImages.put(jsonArray.getJSONObject(i).getString("ModuloReferencia"), jsonArray.getJSONObject(i).getString("ModuloImagen"));
                                }
                            } break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // The broad catch keeps exceptions from a malformed response or from the session lists
            // inside this listener.
            Log.e("CommonUtils error", e.getMessage());
        }
    }

    /**
     * A failed request leaves the session data as it was.
     */
    @Override
    public void onError(RequestParams requestParams, Exception error) {
        // Nothing to show...
    }
}
