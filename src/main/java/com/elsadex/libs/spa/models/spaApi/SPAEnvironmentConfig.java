package com.elsadex.libs.spa.models.spaApi;

import com.elsadex.libs.spa.FujifilmSPA;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Description: <br/>
 * This a simple class holds the URLs related to a specified environment type
 */

public class SPAEnvironmentConfig {

    private URL baseUrl;
    private URL logUrl;


    /**
     * Init the URLs globals
     * @param sdkEnvironment SPA SDK environment
     * @throws MalformedURLException
     */
    public SPAEnvironmentConfig(FujifilmSPA.SdkEnvironment sdkEnvironment) throws MalformedURLException {

        // Only the three listed environments set the URLs. Any other value leaves both fields
        // null, and the getters then return null.
        switch (sdkEnvironment) {
            case Production:
                baseUrl = new URL("https://webservices.example/spa/v3/");
                // The log URL keeps the double slash before "logs" exactly as written. new URL
                // does not normalise the path.
                logUrl = new URL("https://webservices.example/spa/v3//logs/log/");
                break;
            case Preview:
                baseUrl = new URL("https://preview.webservices.example/spa/v3/");
                logUrl = new URL("https://preview.webservices.example/spa/v3//logs/log/");
                break;
            case Stage:
                baseUrl = new URL("https://stage.webservices.example/spa/v3/");
                logUrl = new URL("https://stage.webservices.example/spa/v3//logs/log/");
                break;
        }

    }

    /**
     * Get the BASE URL
     * @return the URL
     */
    public URL getBaseURL () {
        return baseUrl;
    }

    /**
     * Get the LOG URL
     * @return the URL
     */
    public URL getLogURL () {
        return logUrl;
    }
}
