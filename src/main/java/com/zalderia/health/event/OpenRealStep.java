/*
 * Fieldless signal type; instances carry no data beyond their class.
 */
package com.zalderia.health.event;

public class OpenRealStep {

    //如果开启了实时步数指令，那么历史计步也会收到实时上传的数据，
    // 对上传的数据进行刷新即可，不必在意数据的来源，只管去刷新
}
