/*
 * Local NanoHTTPD server that answers each request with a file from the app's assets. serve strips
 * the leading slash from the request path, opens that asset and streams it chunked, with a content
 * type picked from the path's extension. When opening fails it logs the message and falls back to
 * NanoHTTPD's base serve.
 */
package com.eltavex.pick.webserver;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import fi.iki.elonen.NanoHTTPD;

import java.io.InputStream;

public class AssetWebServer extends NanoHTTPD {

    private AssetManager assetManager;
    /**
     * Kept from the constructor; within this class it is used only to get the AssetManager.
     */
    public Context mContext;

    public AssetWebServer(Context context, int port) {
        super(port);
        mContext = context;
        assetManager = context.getAssets();
    }


    // Serves files from the app's assets, choosing the MIME type by extension
    @Override
    public Response serve(NanoHTTPD.IHTTPSession session) {
        String uri = session.getUri();
        try {
            // The path "/index.html" opens the asset "index.html"; a path naming no asset throws
            // and reaches the catch below.
            InputStream inputStream = assetManager.open(uri.substring(1));
            // Extension checks are case-sensitive and run in order, so "/logo.PNG" falls through
            // to text/plain; mp3 and ogg are sent as generic binary.
            if (uri.endsWith(".html")) {
                return newChunkedResponse(Response.Status.OK, "text/html", inputStream);
            } else if (uri.endsWith(".gif")) {
                return newChunkedResponse(Response.Status.OK, "image/gif", inputStream);
            } else if (uri.endsWith(".png")) {
                return newChunkedResponse(Response.Status.OK, "image/png", inputStream);
            } else if (uri.endsWith(".jpg")) {
                return newChunkedResponse(Response.Status.OK, "image/jpeg", inputStream);
            } else if (uri.endsWith(".js")) {
                return newChunkedResponse(Response.Status.OK, "application/javascript", inputStream);
            } else if (uri.endsWith(".json")) {
                return newChunkedResponse(Response.Status.OK, "application/json", inputStream);
            } else if (uri.endsWith(".css")) {
                return newChunkedResponse(Response.Status.OK, "text/css", inputStream);
            } else if (uri.endsWith(".mp3") || uri.endsWith(".ogg")) {
                return newChunkedResponse(Response.Status.OK, "application/octet-stream", inputStream);
            } else if (uri.endsWith(".xml")) {
                return newChunkedResponse(Response.Status.OK, "text/xml", inputStream);
            } else if (uri.endsWith(".svg")) {
                return newChunkedResponse(Response.Status.OK, "image/svg+xml", inputStream);
            } else {
                return newChunkedResponse(Response.Status.OK, "text/plain", inputStream);
            }
        } catch (Exception e) {
            Log.d("WebHttpServer", e.getMessage());
        }

        return super.serve(session);
    }

}
