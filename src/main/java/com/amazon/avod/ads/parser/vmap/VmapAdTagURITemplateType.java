/*
 * Lists the template types an ad tag URI may declare.
 */
package com.amazon.avod.ads.parser.vmap;

public enum VmapAdTagURITemplateType {
    vast1, vast2, vast3, proprietary
}
