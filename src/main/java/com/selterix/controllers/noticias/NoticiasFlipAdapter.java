/*
 * Renders each HarvestRecord as a full HTML page in a WebView by filling placeholders in a
 * template string. The activity supplies the template, already scaled for font size, and the
 * channel name. addNews appends only records not equal to one already listed, then notifies the
 * FlipView. Because ArrayAdapter works on the list it was given, add() also grows the caller's
 * list.
 */
package com.selterix.controllers.noticias;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ArrayAdapter;

import com.selterix.R;

import farm.records.HarvestRecord;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NoticiasFlipAdapter extends ArrayAdapter<HarvestRecord> {

    private Context context;
    private List<HarvestRecord> news;
    private String template;
    private String channel;

    public NoticiasFlipAdapter(Context context, List<HarvestRecord> news, String template, String channel) {
        super(context, R.layout.li_noticiasflip, news);
        this.context = context;
        this.news = news;
        this.template = template;
        this.channel = channel;
    }

    public void addNews(List<HarvestRecord> news) {
        // Duplicates are found with equals, unlike the activity, which compares IDs.
        Boolean repe = false;
        for (final HarvestRecord i : news) {
            repe = false;
            for (final HarvestRecord j : this.news) {
                //  EVALUANDO SI EL OBJETO HARVESTRECORD EXISTE EN LA LISTA DE NOTICIAS
                if (j.equals(i)) {
                    repe = true;
                }
            }
            if (repe == false) {
                //  AGREGANDO NOTICIA A LA LISTA DE NOTICIAS
                add(i);

            }
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // convertView is ignored and a fresh layout is inflated on every call, so each page
            // gets its own WebView.
            convertView = inflater.inflate(R.layout.li_noticiasflip, parent, false);

            String contenido;
            // Image, channel and title are HTML-escaped, while the body below is inserted as raw
            // HTML.
            contenido = this.template.replace("{NOTICIA_IMAGEN_ESPECIFICA_RESOLUCION}", TextUtils.htmlEncode(String.valueOf(news.get(position).getImage())));

            // The Z pattern expects an offset such as "+0100"; "+01:00" fails to parse. A parse
            // failure is logged by the catch, and the inflated view is returned with nothing
            // loaded. The output is the day, the literal "de", the full month name in the default
            // locale and the year.
            Date e = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ").parse(news.get(position).getDate());
            String fechaNueva = new SimpleDateFormat("dd 'de' MMMM yyyy").format(e);
            contenido = contenido.replace("{NOTICIA_FECHA}", fechaNueva);
            contenido = contenido.replace("{NOTICIA_CANAL}", TextUtils.htmlEncode(String.valueOf(this.channel)));
            contenido = contenido.replace("{NOTICIA_TITULO}", TextUtils.htmlEncode(String.valueOf(news.get(position).getTitle())));
            contenido = contenido.replace("{NOTICIA_CUERPO}", news.get(position).getContent());

            WebView wvn = (WebView) convertView.findViewById(R.id.webview);
            wvn.getSettings().setJavaScriptEnabled(true);
            // With a null base URL, the filled template is loaded as UTF-8 HTML.
            wvn.loadDataWithBaseURL(null, contenido, "text/html", "utf-8", null);

        } catch (Exception e) {
            android.util.Log.e("NoticiasFlipAdapter", e.getMessage(), e);
        }
        return convertView;
    }
}
