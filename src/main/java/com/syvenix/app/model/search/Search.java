/*
 * Combines a model name, a keyword and a Filter into one search. It renders them as a query
 * string, and copy can load another Search's values into this one.
 */
package com.syvenix.app.model.search;

public class Search {
    public String model;
    public String keyword;
    public Filter filter;

    public Search(String model, String keyword, Filter filter) {
        this.model = model;
        this.keyword = keyword;
        this.filter = filter;
    }

    /**
     * Takes model and keyword by reference. It writes each filter field into this object's
     * existing Filter rather than sharing the other's, so both filters must be non-null. Later
     * changes to the source's filter don't reach this one.
     */
    public void copy(Search search){
        this.model = search.model;
        this.keyword = search.keyword;
        this.filter.country = search.filter.country;
        this.filter.state = search.filter.state;
        this.filter.level = search.filter.level;
        this.filter.type_public = search.filter.type_public;
        this.filter.type = search.filter.type;
        this.filter.lodging = search.filter.lodging;
        this.filter.religion = search.filter.religion;
        this.filter.esl = search.filter.esl;
        this.filter.ap = search.filter.ap;
        this.filter.admission = search.filter.admission;
        this.filter.interview = search.filter.interview;
        this.filter.language = search.filter.language;
    }

    /**
     * Emits the model and keyword pairs only when they are non-null, then appends the Filter's
     * pairs; filter must be non-null. For example, model "school" with a null keyword and state=5
     * gives "&model=school&state=5".
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        if (model != null)
            sb.append("&model=" + model);
        if (keyword != null)
            sb.append("&keyword=" + keyword);
        sb.append(filter.toString());
        return sb.toString();
    }
}
