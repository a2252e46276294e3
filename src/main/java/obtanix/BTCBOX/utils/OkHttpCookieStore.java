/*
 * Persists HTTP cookies through a database DAO, as a java.net.CookieStore implemented by a single
 * enum constant. getCookieManger wraps INSTANCE in one lazily built CookieManager that accepts all
 * cookies. Every cookie is stored under the scheme and host of its URI, from effectURI, so get
 * returns every cookie saved for a host, whatever the path. The constructor takes the DAO from
 * BoxApplication.myApp, so the application object must exist before INSTANCE is first touched.
 */
package obtanix.BTCBOX.utils;

import obtanix.BTCBOX.base.BoxApplication;

import db.CookieEntry;
import db.CookieEntryDao;

import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public enum OkHttpCookieStore implements CookieStore {
    INSTANCE;
    private CookieEntryDao cookieEntryDao;
    /**
     * volatile so the double-checked lazy creation in getCookieManger sees a fully built manager.
     */
    private static volatile CookieManager cookie_manager;

    OkHttpCookieStore() {
        cookieEntryDao = BoxApplication.myApp.cookieDao();
    }


    @Override
    public void add(URI uri, HttpCookie cookie) {
        cookie.setMaxAge(500654080);
        if(cookie.getName().equals("lang")){
            // The stored "lang" value is the system language when the user follows it, otherwise
            // the app language, with double quotes stripped.
            cookie.setValue((UserHelper.getInstance().getFollowSystemLang()? AppUtil.systemLanguage():UserHelper.getInstance().getAppLanguage(BoxApplication.myApp)).replaceAll("\"",""));
        }
        CookieEntry cookieEntry  = new CookieEntry(effectURI(uri),cookie);
        cookieEntryDao.insertOrReplace(cookieEntry);
    }


    @Override
    public List<HttpCookie> get(URI uri) {
        List<CookieEntry> list = cookieEntryDao.queryBuilder().where(CookieEntryDao.Properties.Url.eq(effectURI(uri).toString())).list();
        List<HttpCookie> httpCookies = CookieEntry2HttpCookie(list);
        return httpCookies;
    }


    @Override
    public List<HttpCookie> getCookies() {
        List<CookieEntry> list = cookieEntryDao.loadAll();
        List<HttpCookie> cookies =  CookieEntry2HttpCookie(list);
        return cookies;
    }

 
    @Override
    public List<URI> getURIs() {
        List<CookieEntry> list = cookieEntryDao.loadAll();
        List<URI> uris = new ArrayList<URI>();
        for(CookieEntry entry :list){
            String domain = entry.getUrl();
            try {
                uris.add(new URI(domain));
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return uris;
    }

    @Override
    public boolean remove(URI uri, HttpCookie cookie) {
        // Builds the entry the same way add does so it matches the stored row; returns true
        // whether or not anything was deleted.
        CookieEntry cookieEntry = new CookieEntry(effectURI(uri),cookie);
        cookieEntryDao.delete(cookieEntry);
        return true;
    }


    @Override
    public boolean removeAll() {
        cookieEntryDao.deleteAll();
        // detachAll also drops entities the DAO still holds in memory, so later reads come from
        // the emptied table.
        cookieEntryDao.detachAll();
        return true;
    }
    private List<HttpCookie> CookieEntry2HttpCookie(List<CookieEntry> list){
        List<HttpCookie> cookies = new ArrayList<HttpCookie>();
        for(CookieEntry entry:list){
            cookies.add(getHttpCookie(entry));
        }
        return cookies;
    }
    /**
     * Copies each stored field onto a new HttpCookie.
     */
    private HttpCookie getHttpCookie(CookieEntry entry){
        HttpCookie cookie = new HttpCookie(entry.getName(),entry.getValue());
        cookie.setComment(entry.getComment());
        cookie.setCommentURL(entry.getCommentURL());
        cookie.setDomain(entry.getDomain());
        cookie.setMaxAge(entry.getMaxAge());
        cookie.setPath(entry.getPath());
        cookie.setPortlist(entry.getPortlist());
        cookie.setVersion(entry.getVersion());
        cookie.setDiscard(entry.getDiscard());
        return cookie;
    }

    public static CookieManager getCookieManger(){
        if(cookie_manager == null) {
            synchronized (CookieManager.class) {
                if (cookie_manager == null) {
                    cookie_manager = new CookieManager(OkHttpCookieStore.INSTANCE, CookiePolicy.ACCEPT_ALL);
                }
            }
        }
        return cookie_manager;
    }

    private URI effectURI(URI uri) {
        URI effectiveURI = null;
        try {
            effectiveURI = new URI(uri.getScheme(), uri.getHost(),null, null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return effectiveURI;
    }
}
