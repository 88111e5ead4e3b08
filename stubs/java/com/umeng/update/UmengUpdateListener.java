// Stand-in for the Umeng update SDK's listener (an outside service that no registry serves).
// Here it receives the answer of UmengUpdateAgent's stand-in check (status 0 = update, 1 = none).
package com.umeng.update;

public interface UmengUpdateListener {
    void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
