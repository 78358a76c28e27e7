/*
 * Rotates request hosts between a primary domain and its backup domains after failures, and keeps
 * ApiConstants.API_BASE_URL pointing at the chosen host. init builds a static table that maps each
 * primary host to its ordered backups, then merges in groups loaded from app configuration.
 * resolveUri works in one of two modes chosen by its flag. One mode advances the API base host
 * through its group. The other counts failures per request in cached HostEntry objects, keyed by
 * scheme, path and query, so one request sent to different hosts shares one entry. pickNextHost
 * supplies the ordering rule for both modes.
 */
package com.android.comicsisland.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.comicsisland.preferences.Md5Utils;

import java.lang.ref.SoftReference;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DomainManager {

    /*
     * 配置相关
     */
    private static SoftReference<Context> appContext;
    private static final String appId = "YOUR_APP_ID"; // appid

    /**
     * Also the starting failCount of a newly registered entry, so the first resolve of a new URL
     * picks a host at once.
     */
    private static final int retryLimit = 3;  // 超过重试次数，切换备用域名

    private static final String apiHost = "api.sitea.example";
    private static final String apiTestHost = "apitest.sitea.example";
    private static final String imageHost = "img.siteb.example";
    private static final String imageHostLegacy = "img.sitea.example";
    private static final String cdnTestHost = "cdntest1.sitea.example";
    private static final String cdnHost = "cdn.sitea.example";

    private static final String apiHostBackup1 = "api1.sitea.example";
    private static final String apiHostBackup2 = "api2.sitea.example";
    private static final String apiHostBackup3 = "api3.sitea.example";
    private static final String apiHostBackup4 = "api4.sitea.example";
    private static final String apiHostBackup5 = "api5.sitea.example";
    private static final String apiTestHostBackup = "apitest01.sitea.example";
    private static final String imageHostBackup = "img01.siteb.example";
    private static final String imageHostLegacyBackup = "img01.sitea.example";
    private static final String cdnTestHostBackup = "cdntest101.sitea.example";
    private static final String cdnHostBackup = "cdn01.sitea.example";


    /**
     * Passed as primarySuccess by resolveUrlWithDefault and resolveUri(URI); while false, those
     * calls take the branch that rotates the API base URL.
     */
    private static boolean hostRewriteEnabled = false;  // 默认不开启域名转发；
    private static boolean hostCheckEnabled = true; // 是否检查主=》备轮询域名（与非主域名访问相关）


    /**
     * Entries are added by registerEntry and never removed in this class.
     */
    private static Map<String, HostEntry> entryByHost = new HashMap<String, HostEntry>(0);
    /**
     * resolveUri also stores each chosen backup as a key pointing at the same list object, so one
     * list can sit under several keys and an append to it shows under all of them.
     */
    private static Map<String, List<String>> hostGroups = new HashMap<String, List<String>>(3);  // 主=》备轮询域名列表

    private static void afterInit(Context context) {

    }

    /**
     * Built-in groups go in before the loaded ones, so configured backups are appended to the
     * defaults rather than replacing them.
     */
    public static void init(Context context) {
        // init context only
        if (appContext == null) {
            appContext = new SoftReference<Context>(context.getApplicationContext());

            // init hostGroups
            initHostGroups();

            // merger preference hostGroups
            mergeHostGroups(AppConfigManager.loadDomainMap(context));

        }

        // 配置初始化之后，执行一些事情
        afterInit(context);
    }


    /**
     * A primary already present is skipped, so a repeat call keeps the existing list; the API host
     * gets five backups in order, and each other primary gets one.
     */
    public static void initHostGroups() {
        List<String> hostBackups = null;
        if (!hostGroups.containsKey(apiHost)) {
            hostBackups = new ArrayList<String>();
            hostBackups.add(apiHostBackup1);
            hostBackups.add(apiHostBackup2);
            hostBackups.add(apiHostBackup3);
            hostBackups.add(apiHostBackup4);
            hostBackups.add(apiHostBackup5);
            hostGroups.put(apiHost, hostBackups);
        }

        if (!hostGroups.containsKey(apiTestHost)) {
            hostBackups = new ArrayList<String>();
            hostBackups.add(apiTestHostBackup);
            hostGroups.put(apiTestHost, hostBackups);
        }

        if (!hostGroups.containsKey(imageHost)) {
            hostBackups = new ArrayList<String>();
            hostBackups.add(imageHostBackup);
            hostGroups.put(imageHost, hostBackups);
        }

        if (!hostGroups.containsKey(imageHostLegacy)) {
            hostGroups.put(imageHostLegacy, new ArrayList<String>(Arrays.asList(imageHostLegacyBackup)));
        }

        if (!hostGroups.containsKey(cdnTestHost)) {
            hostGroups.put(cdnTestHost, new ArrayList<String>(Arrays.asList(cdnTestHostBackup)));
        }

        if (!hostGroups.containsKey(cdnHost)) {
            hostGroups.put(cdnHost, new ArrayList<String>(Arrays.asList(cdnHostBackup)));
        }

    }

    /**
     * One group as given to mergeHostGroups: a primary host and the backups to try after it, in
     * order.
     */
    public static class HostGroup {
        public String host;
        public List<String> hosts;
    }

    private static ArrayList<String> collectAllHosts() {
        ArrayList<String> allHosts = new ArrayList<String>(10);
        for (Map.Entry<String, List<String>> entry : hostGroups.entrySet()) {
            String host = entry.getKey();
            List<String> subHosts = entry.getValue();
            if (host != null && !host.equals("")) {
                allHosts.add(host);
            }
            if (subHosts != null && subHosts.size() > 0) {
                allHosts.addAll(subHosts);
            }
        }

        return allHosts;
    }

    /**
     * An unknown primary takes the given list object itself, while a known one has new hosts
     * appended to its existing list in place; null groups, hosts or lists are skipped.
     */
    public static void mergeHostGroups(List<HostGroup> hostGroups1) {
        if (hostGroups1 != null) {
            for (HostGroup hostGroup : hostGroups1) {
                if (hostGroup != null
                        && hostGroup.hosts != null
                        && hostGroup.host != null) {
                    List<String> oldHostGroup = hostGroups.get(hostGroup.host);
                    List<String> hosts = oldHostGroup == null
                            ? hostGroup.hosts
                            : mergeHosts(oldHostGroup, hostGroup);

                    hostGroups.put(hostGroup.host, hosts);
                }
            }
        }
    }

    /**
     * Appends to oldHostGroup each incoming host it did not already hold and returns that same
     * list: old [a, b] with incoming [b, c] becomes [a, b, c]. The table holds only the old hosts,
     * so a host repeated in the incoming list is added once per repeat.
     */
    public static List<String> mergeHosts(List<String> oldHostGroup, HostGroup hostGroup) {
        if (oldHostGroup != null
                && hostGroup != null
                && !TextUtils.isEmpty(hostGroup.host)
                && hostGroup.hosts != null) {
            Map<String, String> hostTable = new HashMap<String, String>(oldHostGroup.size());
            for (String host : oldHostGroup) {
                hostTable.put(host, host);
            }

            for (String host : hostGroup.hosts) {
                if (!hostTable.containsKey(host)) {
                    oldHostGroup.add(host);
                }
            }
        }

        return oldHostGroup;
    }


    /**
     * (深)复制域名对象、初次访问时，失败计数为上限
     */
    public static HostEntry registerEntry(String urlString) {
        HostEntry entry = HostEntry.parse(urlString);
        if (entry != null) {
            // 初次访问、超过失败次数上限
            entry.failCount = retryLimit;

            String ckey = buildCacheKey(entry.uri);
            if (!TextUtils.isEmpty(ckey)) {
                entryByHost.put(ckey, entry);
            }
        }

        return entry;
    }

    /**
     * URL联合主键=>（scheme + path + params）
     */
    public static String buildCacheKey(URI uri) {
        return uri != null ? Md5Utils.md5(uri.getScheme() + uri.getPath() + uri.getQuery()) : null;
    }

    /**
     * 根据urlString从缓存中查找域名对象
     */
    public static HostEntry findEntry(String urlString) {
        HostEntry entry = null;
        try {
            entry = entryByHost.get(buildCacheKey(URI.create(urlString)));
        } catch (Throwable e) {
            e.printStackTrace();
        }

        return entry;
    }

    /**
     * 域名替转换URL
     *
     * @param primarySuccess true:代表主域名通道可用
     */
    public static String resolveUrl(String urlString, boolean primarySuccess) {
        // A bad string gives a null URI, and resolveUri returns null for it, so the result is
        // null.
        URI uri = parseUri(urlString);
        uri = resolveUri(uri, primarySuccess);
        return uri != null ? rewriteHost(uri) : null;
    }

    /**
     * 域名替转换URL
     */
    public static String rewriteUrl(String urlString) {
        URI uri = URI.create(urlString);
        return rewriteHost(uri);
    }

    /**
     * URL中的主机名替换为适配后的域名
     */
    public static String rewriteHost(URI uri) {
        String urlString = null;
        if (uri != null) {
            urlString = uri.toString();
            String oldHost = uri.getHost();
            // A URI without a host gives null here, and the replace is skipped; otherwise every
            // occurrence of the host text in the URL is replaced.
            String newHost = rewriteHost(oldHost);
            if (urlString != null && newHost != null) {
                urlString = urlString.replace(oldHost, newHost);
            }
        }
        return urlString;
    }

    /**
     * 根据host名称，适配域名
     */
    public static String rewriteHost(String host) {
        // Identity mapping, so rewriteHost(URI) returns the URL text unchanged.
        return host;
    }

    /**
     * 域名适配，并返回适配后的URL地址
     *
     * @see com.android.comicsisland.utils.DomainManager#hostRewriteEnabled
     */
    public static String resolveUrlWithDefault(String urlString) {
        return resolveUrlString(urlString, hostRewriteEnabled);
    }

    /**
     * 域名适配，并返回适配后的URL地址
     */
    public static String resolveUrlString(String urlString, boolean primarySuccess) {
        URI uri = parseUri(urlString);
        uri = resolveUri(uri, primarySuccess);
        return uri != null ? uri.toString() : null;
    }

    /**
     * 域名适配，并返回适配后的URI地址
     *
     * @see #hostRewriteEnabled
     */
    public static URI resolveUri(URI uri) {
        return resolveUri(uri, hostRewriteEnabled);
    }

    /**
     * 根据需要适配的URI对象,适配主机名，同时在hostGroups进行域名平移，在ApiConstants.API_BASE_URL上修改
     */
    public static URI resolveUri(URI uri, boolean primarySuccess) {
        // Only the true branch assigns retval, so with a false flag the call returns null and acts
        // only through API_BASE_URL and hostGroups.
        URI retval = null;
        if (uri != null) {
            // The group is looked up by the current API base host, which still works after a
            // switch because each chosen backup is stored as a key for the same list.
            if (!primarySuccess) {
                String apiUriStr = ApiConstants.API_BASE_URL;
                URI apiUri = parseUri(apiUriStr);
                if (apiUri != null) {
                    String apiUriHost = apiUri.getHost();
                    String currentHost = uri.getHost();

                    // 获取当前主域名匹配域名列表
                    List<String> hosts = hostGroups.get(apiUri.getHost());

                    // Example with base host apiHost and group [b1..b5]: apiHost is not in the
                    // list and success is true, so b1 is chosen; the next call from b1 gives b2,
                    // and from b5 (last) it wraps to b1.
                    String nextHost = pickNextHost(TextUtils.equals(apiUriHost, currentHost), currentHost, hosts);
                    if (!TextUtils.isEmpty(nextHost)) {
                        List<String> apiHosts = hostGroups.get(apiHost);
                        // Only hosts in the API host's own group move the global base URL, which
                        // is rebuilt from scheme and host alone.
                        if (apiHosts != null && apiHosts.contains(nextHost)) {
                            String apiBaseUri = apiUri.getScheme() + "://" + nextHost;
                            ApiConstants.API_BASE_URL = apiBaseUri;
                        }

                        // hosts 内元素基本不变，但是得注意它的引用
                        hostGroups.put(nextHost, hosts);
                    }
                }

            } else {
                // 首先根据URL创建一个包含域名信息以及失败次数的对象
                // 根据scheme:path:paramters
                String url = uri.toString();
                String uriHost = uri.getHost();
                // The cache key ignores the host, so a request already moved to a backup finds the
                // entry registered under its original host. A found entry whose chosen host equals
                // its original host returns null at once, and a new entry is registered with
                // failCount at the limit.
                HostEntry entry = findEntry(url);

                // 存在缓存
                if (entry != null) {
                    // 查找已适配域名（可能再被使用）
                    String ehost = entry.getHost();

                    // 实际域名与原域名相同
                    if (TextUtils.equals(entry.host, ehost)) {
                        // 跳过，不需要适配
                        return retval;
                    }
                } else {
                    // 注册HostEntry对象
                    entry = registerEntry(url);

                }

                // 失败次数超出策略最大失败次数
                if (entry != null && entry.failCount >= retryLimit) {
                    // 重新适配域名
                    List<String> hosts = hostGroups.get(entry.getHost());

                    // The group comes from the original host, and success is true only while the
                    // request still uses that host. Example with [b1..b5]: the first call on
                    // apiHost takes b1 with failCount reset to 1; two calls sent to b1 lift it to
                    // 3, and the third moves to b2; after b5 nothing follows, so the entry returns
                    // to its original host.
                    String nextHost = pickNextHost(TextUtils.equals(entry.getHost(), uri.getHost()), uriHost, hosts);
                    if (TextUtils.isEmpty(nextHost)) {
                        // 回源主域名
                        nextHost = entry.getHost();
                    }

                    // 设置实际域名
                    entry.setHost(nextHost);

                    // 存在域名可用
                    if (!TextUtils.isEmpty(nextHost)) {
                        // 组域名列表属于主域名通道、更新全局路径
                        List<String> apiHosts = hostGroups.get(apiHost);
                        if (apiHosts != null && apiHosts.contains(nextHost)) {
                            String apiBaseUri = entry.getScheme() + "://" + nextHost;
                            ApiConstants.API_BASE_URL = apiBaseUri;
                        }

                        // hosts 内元素基本不变，但是得注意它的引用
                        hostGroups.put(nextHost, hosts);
                    }
                }

                // A failure counts only when the request came from the host the entry points at;
                // any other host, including one just left, resets the count to 1.
                if (entry != null) {
                    // 与实际域名一致时累计失败次数，否则重置为1
                    entry.failCount = TextUtils.equals(uriHost, entry.host) ? entry.failCount + 1 : 1;
                }

                // toUrl writes only the chosen host as the authority, so a port or user info in
                // the original URL is not carried over.
                retval = entry == null ? null : parseUri(entry.toUrl());
            }
        }

        return retval;
    }

    /**
     * Gives the element after currentHost, or null when it is last or absent, with a true success
     * flag then falling back to the first element: with [b1, b2, b3], b2 gives b3, and b3 gives b1
     * or null. If currentHost appears twice, the last match decides; an empty currentHost or an
     * empty or null list gives null.
     */
    public static String pickNextHost(boolean success, String currentHost, List<String> groupHost) {
        if (!TextUtils.isEmpty(currentHost)
                && groupHost != null
                && groupHost.size() > 0) {
            String nextHost = null;

            int count = groupHost.size();
            for (int i = 0; i < count; i++) {
                boolean b = TextUtils.equals(currentHost, groupHost.get(i));
                nextHost = b ? (i < count - 1 ? groupHost.get(i + 1) : null) : nextHost;
            }

            // 使用默认api域名
            if (TextUtils.isEmpty(nextHost)
                    && success) {
                nextHost = groupHost.get(0);
            }
            return nextHost;
        }

        return null;
    }

    public static URI parseUri(String urlString) {
        URI uri = null;
        try {
            uri = URI.create(urlString);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return uri;
    }

    /*
     * 域名容器类
     */
    public static class HostEntry {
        /**
         * getHost and getScheme read from this original URI, so they give the first registered
         * host, never the chosen one.
         */
        public URI uri;

        /**
         * The host requests are actually sent to; it stays null until setHost receives a non-empty
         * value.
         */
        public String host;
        public int failCount;

        public HostEntry(String urlString) throws IllegalArgumentException {
            uri = URI.create(urlString);
        }

        public String getHost() {
            return uri == null ? null : uri.getHost();
        }

        public String getScheme() {
            return uri == null ? null : uri.getScheme();
        }

        /**
         * 修改实际主机名
         * <p/>
         * 单独修改、其余的uri成员保护不变
         */
        public void setHost(String host) {
            if (!TextUtils.isEmpty(host)) {
                this.host = host;
            }
        }

        /**
         * 按照URL格式串联HOST实际主机名（其余拼接部分属于uri原始创建串联对象）
         */
        public String toUrl() {
            // Rebuilds the URL from the original raw path and query and the fragment, replacing
            // only the host; an opaque URI keeps its scheme-specific part as is.
            StringBuilder builder = new StringBuilder();

            if (uri.getScheme() != null) {
                builder.append(uri.getScheme());
                builder.append(':');
            }
            if (uri.isOpaque()) {
                builder.append(uri.getSchemeSpecificPart());
            } else {
                if (host != null) {
                    builder.append("//");
                    builder.append(host);
                }
                if (uri.getRawPath() != null) {
                    builder.append(uri.getRawPath());
                }
                if (uri.getRawQuery() != null) {
                    builder.append('?');
                    builder.append(uri.getRawQuery());
                }
            }
            if (uri.getFragment() != null) {
                builder.append('#');
                builder.append(uri.getFragment());
            }

            return builder.toString();
        }

        public static HostEntry parse(String urlString) {
            HostEntry entry = null;
            try {
                entry = new HostEntry(urlString);
            } catch (Throwable e) {
                e.printStackTrace();
            }

            return entry;
        }

    }

}
