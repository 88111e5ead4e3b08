/*
 * A short school record with a uid, an Eng_Chs name, a State, a preview image and a logo.
 */
package com.syvenix.app.network.school;

import com.syvenix.app.network.location.State;

import java.io.Serializable;

public class SchoolLite implements Serializable {
    public String uid;
    public Eng_Chs name;
    public State state;
    public String preview_img;
    public String logo;
}
