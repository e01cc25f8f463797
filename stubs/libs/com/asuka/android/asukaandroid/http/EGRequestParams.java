// Stand-in for the asuka framework's (com.asuka.android.asukaandroid) EGRequestParams: ordered request parameters for HttpHelper.
package com.asuka.android.asukaandroid.http;

import java.util.ArrayList;
import java.util.List;

public class EGRequestParams {

    private final List<String[]> bodyParams = new ArrayList<>();

    /** The value may be null; HttpHelper leaves such a pair out of the request. */
    public void addBodyParameter(String name, String value) {
        bodyParams.add(new String[]{name, value});
    }

    /** Each entry is {name, value}, in the order added. */
    public List<String[]> getBodyParams() {
        return bodyParams;
    }
}
