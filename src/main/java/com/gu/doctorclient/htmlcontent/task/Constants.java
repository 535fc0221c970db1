/*
 * Holds the server endpoint URLs that the tasks in this package use, either as they are or with a
 * page index or item id added, before passing them to HttpController.
 */
package com.gu.doctorclient.htmlcontent.task;

public class Constants {
    public static final String GETHTMLCATEGORYURL = "http://app.example/kanghubang/doctorModelCatalog/M/0/null";
    public static final String GETHTMLCATEGORYITEMURL="http://app.example/kanghubang/doctorModelCatalog/M";
    /**
     * GetHtmlContentByPagerTask adds a pageIndex query parameter to this URL; the same list path
     * also appears under two other names below.
     */
    public static final String GETHTMLCONTENT_BY_PAGE = "http://app.example/kanghubang/doctorPushModel/list";
    public static final String GETHTMLMENUURL="http://app.example/kanghubang/doctorModelCatalog/L";
    public static final String GETKANGHUBANGHTMLCONTENTMENUURL="http://app.example/kanghubang/doctorPushModel/list";
    /**
     * GetHtmlContentTask adds "/" and the item id to this URL to fetch one item.
     */
    public static final String GETKANGHUBANGHTMLCONTENTURL="http://app.example/kanghubang/doctorPushModel/edit";
    public static final String GETHTMLLISTURL="http://app.example/kanghubang/doctorPushModel/list";

    public static final String SAVEKANGHUBANGCONTENTURL="http://app.example/kanghubang/doctorPushModel/save";
}
