package com.zalderia.health.bean;

/**
 * One entry of the help list: its title and the page it opens.
 */
public class HelpBean {
    public int id;
    public String name;
    public String url;
}
