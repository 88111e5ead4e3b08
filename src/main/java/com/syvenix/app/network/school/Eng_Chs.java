/*
 * One piece of text in two languages, keyed zh_CN and en_US. Either one may be null.
 */
package com.syvenix.app.network.school;

import java.io.Serializable;

public class Eng_Chs implements Serializable {
    public String zh_CN;
    public String en_US;
}
