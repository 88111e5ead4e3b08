// Stand-in for the Umeng update SDK's answer (an outside service that no registry serves).
// Here it only carries the offered release's version name, the one field the app reads.
package com.umeng.update;

public class UpdateResponse {
    public String version;
}
