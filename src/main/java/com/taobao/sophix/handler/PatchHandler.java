/*
 * Asks a patch server whether an update exists, checks and interprets the answer, downloads the
 * patch file and reports outcomes back. doUpdate builds a signed request path from client info,
 * sends it and passes the parsed PatchInfo to dealPatchInfo, which either maps errors to callback
 * codes or starts downloadPatch. The download listener checks the file HMAC, hands the file to a
 * PatchParser and triggers doReport. Every request is signed with an HMAC-SHA1 of its path plus
 * the timestamp in serverTimestamp, which a 403 reply can replace with the server's time before a
 * retry. signKey feeds signing, response checks and downloads, so it has to be set before any
 * request.
 */
package com.taobao.sophix.handler;

import android.text.TextUtils;

import com.taobao.sophix.SophixManager;
import com.taobao.sophix.aidl.PatchCallback;
import com.taobao.sophix.listener.DownloadListener;
import com.taobao.sophix.model.ClientInfo;
import com.taobao.sophix.model.PatchInfo;
import com.taobao.sophix.net.HeaderUtils;
import com.taobao.sophix.net.HttpRequest;
import com.taobao.sophix.net.HttpResponse;
import com.taobao.sophix.net.NetworkManager;
import com.taobao.sophix.util.HmacUtils;
import com.taobao.sophix.util.LogTool;
import com.taobao.sophix.util.StatTracker;
import com.taobao.sophix.util.TaskExecutor;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

public class PatchHandler {
    /**
     * Read only when a downloaded patch is handed to the PatchParser.
     */
    private String appId;
    private String clientVersion;
    /**
     * Secret used for request tokens, for the response body HMAC check and passed on to the
     * downloader.
     */
    private String signKey;
    /**
     * Timestamp mixed into every request token. getTimestamp fills it with today's GMT date when
     * it is empty, and a 403 reply can overwrite it with the server's x-hotfix-cur-time value.
     */
    private String serverTimestamp;

    /**
     * Returns null without sending anything when buildRequest cannot produce a token; a non-empty
     * reportKey selects the /r/ report path.
     */
    private HttpResponse sendReport(ClientInfo clientInfo, String reportKey) {
        LogTool.debug("PatchHandler", "start doReport");
        HttpRequest request = buildRequest(clientInfo, reportKey);
        if (request == null) {
            return null;
        }
        return NetworkManager.request(request, "doReport");
    }

    /**
     * Starts from a no-update PatchInfo, and every path returns that object or a new no-update
     * one, so callers never receive null. Failures only set errorCode or needRetry on it.
     */
    private PatchInfo parseUpdateResponse(HttpResponse response) {
        PatchInfo info = new PatchInfo(false);
        if (response == null) {
            return info;
        }
        // Any non-200 code other than 403 comes back as the untouched no-update object.
        if (HttpURLConnection.HTTP_OK != response.code) {
            if (HttpURLConnection.HTTP_FORBIDDEN != response.code) {
                return info;
            }
            try {
                // A 403 is treated as a clock mismatch, with the server's current time in
                // x-hotfix-cur-time. A missing header throws here and ends in the catch below,
                // which returns plain no-update.
                String timestamp = response.headers.get("x-hotfix-cur-time").get(0);
                // If the server sent no time, or the same time that was already used for signing,
                // a retry would fail the same way. It is therefore reported as -102, which
                // dealPatchInfo turns into the invalid-token message.
                if (TextUtils.isEmpty(timestamp) || timestamp.equals(this.serverTimestamp)) {
                    info.errorCode = -102;
                    return info;
                }
                // Storing the new time makes the next buildRequest sign with it, and needRetry
                // tells doUpdate to send once more.
                this.serverTimestamp = timestamp;
                LogTool.info("PatchHandler", "parsePatchUpdateResponse", "update clientTimestamp", timestamp);
                info.needRetry = true;
                return info;
            } catch (Throwable t) {
                LogTool.error("PatchHandler", "parsePatchUpdateResponse 403 handle exception", t);
                return info;
            }
        }
        Map<String, List<String>> headers = response.headers;
        int errCode = 0;
        // A missing or non-numeric x-hotfix-retcode leaves errCode at 0, so the body is still
        // processed.
        try {
            errCode = Integer.parseInt(HeaderUtils.getHeader(headers, "x-hotfix-retcode"));
        } catch (Exception e) {
            LogTool.warnMessage("PatchHandler", "parsePatchUpdateResponse parseInt x-hotfix-retcode has exception");
        }
        info.errorCode = errCode;
        if (errCode != 0) {
            LogTool.errorMessage("PatchHandler", "parsePatchUpdateResponse x-hotfix-retcode!=0", "code", errCode);
            return info;
        } else if (response.body == null) {
            LogTool.debug("PatchHandler", "parsePatchUpdateResponse", "bytedata is null");
            return info;
        } else {
            try {
                String raw = new String(response.body, "utf-8");
                // The body is authenticated by recomputing HMAC-SHA1 over its UTF-8 text with
                // signKey and comparing the result with x-hotfix-hmac. An empty local HMAC also
                // counts as a mismatch, and any mismatch is reported as -102.
                String localHmac = HmacUtils.hmacSha1Text(raw, this.signKey);
                String remoteHmac = HeaderUtils.getHeader(headers, "x-hotfix-hmac");
                if (TextUtils.isEmpty(localHmac) || !localHmac.equals(remoteHmac)) {
                    LogTool.errorMessage("PatchHandler", "parsePatchUpdateResponse api response sign verify error, please check APPSECRET.", "remoteHmac", remoteHmac, "localHmac", localHmac);
                    info.errorCode = -102;
                    return info;
                }
                JSONObject json = new JSONObject(raw);
                // file_size and patch_version are read with getLong and getInt, so a missing or
                // wrongly typed value throws, and the catch returns a fresh no-update object
                // without the error code. The optString fields default to empty strings.
                info.fileSize = json.getLong("file_size");
                info.fileToken = json.optString("file_token");
                info.fileUrl = json.optString("file_url");
                info.patchVersion = json.getInt("patch_version");
                info.fileHmac = json.optString("file_hmac");
                // An update is signalled only when both file_token and file_url are non-empty.
                if (!(TextUtils.isEmpty(info.fileToken) || TextUtils.isEmpty(info.fileUrl))) {
                    info.hasUpdate = true;
                }
                LogTool.debug("PatchHandler", "parsePatchUpdateResponse", "api response detail", info);
                return info;
            } catch (Exception e) {
                LogTool.error("PatchHandler", "parsePatchUpdateResponse parse api response body error", e);
                return new PatchInfo(false);
            }
        }
    }

    /**
     * Signs the path with the timestamp appended when one exists; an empty timestamp signs the
     * path alone.
     */
    private String buildToken(String path, String timestamp, String key) {
        return HmacUtils.hmacSha1Text(!TextUtils.isEmpty(timestamp) ? path + timestamp : path, key);
    }

    /**
     * Gives each PatchInfo exactly one outcome: an error report, a too-old report, a patch
     * clean-up with no callback, a download start, or a no-update report (code 6).
     */
    private void dealPatchInfo(PatchInfo info, PatchCallback result) {
        if (info.errorCode != 0) {
            LogTool.debug("PatchHandler", "dealPatchInfo", "detail", info, "errorCode", info.errorCode);
            // Server codes are translated: -101 to 15, -102 to 16, 11 to 17 and 12 to 18, which
            // also removes local patches. Any other non-zero code stays 5 with a generic message.
            int errCode = 5;
            String errMsg = "pull patch info detail fail, please check log.";
            if (info.errorCode == -101) {
                errCode = 15;
                errMsg = "appid is not found.";
            } else if (info.errorCode == -102) {
                errCode = 16;
                errMsg = "token is invaild, please check APPSECRET.";
            } else if (info.errorCode == 11) {
                errCode = 17;
                errMsg = "req is unavailable as has already been in arrearage.";
            } else if (info.errorCode == 12) {
                SophixManager.getInstance().internal().cleanPatches();
                errCode = 18;
                errMsg = "clean client patch as server publish clear cmd.";
            }
            ResultReporter.report(result, errCode, errMsg);
        } else if (info.hasUpdate) {
            // The download is skipped only when the current state is normal and the offered
            // version is not newer. For example, an offer of 3 against a loaded 3 reports code 7,
            // while 4 goes on.
            if (SophixManager.getInstance().internal().getPatchState() == PatchState.Status.PATCH_NORMAL && info.patchVersion <= SophixManager.getInstance().internal().getPatchVersion()) {
                LogTool.warnMessage("PatchHandler", "dealPatchInfo", "the query patchversion equals or less than current patchversion, stop download.");
                ResultReporter.reportWithVersion(result, 7, "the query patchversion equals or less than current patchversion, stop download.", info.patchVersion);
            } else if (SophixManager.getInstance().getPatchStateInfo() != null) {
                SophixManager.getInstance().internal().cleanPatches();
                LogTool.debug("PatchHandler", "dealPatchInfo", "new patch found! download it next starting...");
            } else {
                LogTool.debug("PatchHandler", "dealPatchInfo start download patch file");
                try {
                    // getCanonicalPath may throw an IOException; that case is only printed and the
                    // callback gets nothing.
                    downloadPatch(info, result, SophixManager.getInstance().internal().getPatchDir().getCanonicalPath());
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } else {
            LogTool.debug("PatchHandler", "dealPatchInfo", "there is not update.");
            ResultReporter.report(result, 6, "there is not update.");
        }
    }

    /**
     * Builds a download request for fileUrl into dir under a versioned file name. The listener
     * then verifies the file, reports to the caller, runs the parser and reports to the server.
     */
    private void downloadPatch(final PatchInfo info, final PatchCallback result, String dir) {
        if (info == null) {
            LogTool.errorMessage("PatchHandler", "downloadPatch patchInfo is null.");
            return;
        }
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onSuccess(String path, String hmac) {
                LogTool.debug("PatchHandler", "patch download success", "patchVersion", info.patchVersion);
                // An empty file_hmac from the server skips the check and counts as verified. A
                // mismatch only marks the file unverified; the parser still runs and receives that
                // flag.
                if (TextUtils.isEmpty(info.fileHmac) || info.fileHmac.equals(hmac)) {
                    info.hmacVerified = true;
                } else {
                    LogTool.errorMessage("PatchHandler", "patch file verify hmac error as", "localmac", hmac, "remotemac", info.fileHmac);
                    info.hmacVerified = false;
                }
                StatTracker.getInstance().commitSuccess("hotfix", "download_rate", "download patch success");
                // Code 9 is sent before the parser runs, so the caller hears about the download
                // before any load result.
                ResultReporter.reportWithVersion(result, 9, "patch download success.", info.patchVersion);
                new PatchParser(PatchHandler.this.appId, SophixManager.getInstance().internal().getRsaSecret()).handleDownloadedPatch(result, path, new com.taobao.sophix.bean.PatchDownloadInfo(info.hmacVerified, info.patchVersion, info.fileToken));
                // Report module 100 marks a successful download and 101 a failed one; both go
                // through doReport.
                PatchHandler.this.doReport("100", info.patchVersion);
            }

            @Override
            public void onFailure(String url, int errCode, String errMsg) {
                StatTracker.getInstance().commitFail("hotfix", "download_rate", "download patch fail", String.valueOf(errCode), errMsg);
                StringBuilder builder = new StringBuilder();
                builder.append("patch download failed, url:").append(url).append(" errorCode:").append(errCode).append(" msg:").append(errMsg);
                LogTool.warnMessage("PatchHandler", builder.toString());
                // Code 8 carries the URL, the error code and the message built above.
                ResultReporter.reportWithVersion(result, 8, builder.toString(), info.patchVersion);
                PatchHandler.this.doReport("101", info.patchVersion);
            }
        };
        String fileName = buildPatchFileName(info.fileUrl, info.patchVersion);
        HttpRequest.Builder downBuilder = new HttpRequest.Builder();
        downBuilder.url(info.fileUrl);
        downBuilder.downloadDir(dir);
        downBuilder.fileName(fileName);
        NetworkManager.download(downBuilder.build(), listener, this.signKey);
    }

    /**
     * An empty module gives the update path /u/appId/appVersion/clientId/patchVersion/, and a
     * non-empty one gives /r/appId/appVersion/module/clientId/patchVersion/. For example, appId 7,
     * version 1.0, client c, patch 2 and module 100 sign the path /r/7/1.0/100/c/2/.
     */
    private HttpRequest buildRequest(ClientInfo clientInfo, String module) {
        StringBuilder shortUrl = new StringBuilder();
        if (!TextUtils.isEmpty(module)) {
            shortUrl.append("/r/").append(clientInfo.appId).append("/").append(clientInfo.appVersion).append("/").append(module);
        } else {
            shortUrl.append("/u/").append(clientInfo.appId).append("/").append(clientInfo.appVersion);
        }
        shortUrl.append("/").append(clientInfo.clientId).append("/").append(clientInfo.patchVersion).append("/");
        LogTool.debug("PatchHandler", "getRequestObj", "sign path", shortUrl);
        // The timestamp that signs the token is also the one sent as cdate in update requests.
        String timestamp = getTimestamp();
        String token = buildToken(shortUrl.toString(), timestamp, this.signKey);
        // An empty token makes this return null, and every caller treats null as no request.
        if (TextUtils.isEmpty(token)) {
            LogTool.warnMessage("PatchHandler", "getRequestObj", "token is null");
            return null;
        }
        StringBuilder requestUrl = new StringBuilder();
        // The URL is the configured scheme and host followed by exactly the path that was signed.
        requestUrl.append(SophixConfig.scheme).append(SophixConfig.host).append(shortUrl);
        LogTool.debug("PatchHandler", "getRequestObj", "req url", requestUrl.toString());
        HttpRequest.Builder reqBuilder = new HttpRequest.Builder();
        reqBuilder.url(requestUrl.toString());
        HttpRequest request = reqBuilder.build();
        request.addHeader("x-hotfix-token", token);
        request.addHeader("x-hotfix-sdk-version", "2.0");
        request.addHeader("x-hotfix-os", "android");
        // Only update requests carry the client info and cdate headers; report requests send just
        // the token, SDK version and OS.
        if (TextUtils.isEmpty(module)) {
            request.addHeader("x-hotfix-info", clientInfo.info);
            request.addHeader("x-hotfix-ext", "cdate=" + timestamp);
        }
        return request;
    }

    /**
     * Takes the last URL segment and inserts _version before its first dot: abc.jar with version 5
     * gives abc_5.jar, and abc gives abc_5.patch. With more dots only the first two parts remain,
     * so a.b.c gives a_5.b. An empty URL or an exception gives null.
     */
    private String buildPatchFileName(String url, int version) {
        try {
            if (TextUtils.isEmpty(url)) {
                return null;
            }
            String shortName = url.substring(url.lastIndexOf("/") + 1);
            String[] names = shortName.split("\\.");
            if (names != null && names.length >= 2) {
                return names[0] + "_" + version + "." + names[1];
            }
            return shortName + "_" + version + ".patch";
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fills serverTimestamp with today's GMT date as yyyyMMdd only when it is empty, then returns
     * the stored value. A server time stored after a 403 is therefore used for all later signing.
     */
    public String getTimestamp() {
        if (TextUtils.isEmpty(this.serverTimestamp)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            this.serverTimestamp = format.format(new Date());
        }
        return this.serverTimestamp;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setClientVersion(String appVersion) {
        this.clientVersion = appVersion;
    }

    public void setSignKey(String signKey) {
        this.signKey = signKey;
    }

    /**
     * Waits for up to two request and response round trips on the calling thread before
     * dealPatchInfo reports the result.
     */
    public void doUpdate(PatchCallback result) {
        LogTool.debug("PatchHandler", "start doUpdate");
        PatchInfo info;
        // The client info carries the currently loaded patch version, which becomes part of the
        // signed path.
        ClientInfo reqInfo = SophixManager.getInstance().internal().buildClientInfo(SophixManager.getInstance().internal().getPatchVersion());
        HttpRequest request = buildRequest(reqInfo, null);
        if (request == null) {
        	info = new PatchInfo(false);
        } else {
            HttpResponse response = NetworkManager.request(request, "doUpdate");
            info = parseUpdateResponse(response);
            // There is only one retry. If the second reply is another 403 with a new time, its
            // needRetry is not acted on, and the result goes to dealPatchInfo as is.
            if (info != null && info.needRetry) {
                LogTool.info("PatchHandler", "doUpdate", "403 exception as serverTimestamp not equals clinetTimestamp, retry doUpate");
                // sign the request again with the server's time and resend it
                request = buildRequest(reqInfo, null);
                info = request == null ? new PatchInfo(false) : parseUpdateResponse(NetworkManager.request(request, "doUpdate"));
            }
        }
        dealPatchInfo(info, result);
        
    }

    /**
     * Runs on the task executor after a 1.5 second pause, and only in the main process. The
     * response is used only for the 403 retry and for logging; nothing is reported to a callback.
     */
    public void doReport(final String module, final int patchVersion) {
        if (SophixManager.getInstance().internal().isMainProcess()) {
            TaskExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1500L);
                    } catch (InterruptedException e) {
                        LogTool.warnMessage("PatchHandler", "doReport", "InterruptedException in sleep");
                    }
                    ClientInfo reqInfo = SophixManager.getInstance().internal().buildClientInfo(patchVersion);
                    HttpResponse response = PatchHandler.this.sendReport(reqInfo, module);
                    // Same clock handling as doUpdate: a server time that differs from the current
                    // signing time is stored, and the report is sent once more. The response to
                    // that second send is ignored.
                    if (response != null && HttpURLConnection.HTTP_FORBIDDEN == response.code) {
                        try {
                            String timestamp = response.headers.get("x-hotfix-cur-time").get(0);
                            if (!TextUtils.isEmpty(timestamp) && !timestamp.equals(PatchHandler.this.getTimestamp())) {
                                PatchHandler.this.setServerTimestamp(timestamp);
                                LogTool.info("PatchHandler", "doReport", "update clientTimestamp", timestamp);
                                PatchHandler.this.sendReport(reqInfo, module);
                            }
                        } catch (Throwable t) {
                            LogTool.error("PatchHandler", "doReport 403 handle exception", t);
                        }
                    }
                }
            });
        } else {
            LogTool.warnMessage("PatchHandler", "skip doReport as not in main process");
        }
    }

    /**
     * Replaces the timestamp used to sign all later requests from this handler.
     */
    public void setServerTimestamp(String timestamp) {
        this.serverTimestamp = timestamp;
    }

    /**
     * Queries a full URL without a token. The reply must still pass the HMAC check in
     * parseUpdateResponse, and a 403 here is never retried.
     */
    public void doTest(String url, PatchCallback result) {
        LogTool.debug("PatchHandler", "doTest", "full url", url);
        PatchInfo info;
        if (TextUtils.isEmpty(url)) {
            info = new PatchInfo(false);
        } else {
            HttpRequest.Builder reqBuilder = new HttpRequest.Builder();
            reqBuilder.url(url);
            HttpRequest request = reqBuilder.build();
            request.addHeader("x-hotfix-sdk-version", "2.0");
            request.addHeader("x-hotfix-os", "android");
            info = parseUpdateResponse(NetworkManager.request(request, "doTest"));
        }
        dealPatchInfo(info, result);
    }
}
