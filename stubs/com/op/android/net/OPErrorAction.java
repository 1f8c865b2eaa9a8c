// Stand-in for the card payment SDK's error result.
package com.op.android.net;

import android.content.Context;

public class OPErrorAction {
    private final String description;

    public OPErrorAction(String description) { this.description = description; }

    public String getErrorDescription(Context context) { return description; }

    public String toString() { return description; }
}
