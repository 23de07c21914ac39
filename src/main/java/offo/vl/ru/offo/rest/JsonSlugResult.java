/*
 * Reply shape for both getSlugSuggest calls in RestClient. getAddresses returns the suggestions
 * list itself, not a copy, and it is null when the reply has no suggestions key.
 */
package offo.vl.ru.offo.rest;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class JsonSlugResult implements Serializable {
    @SerializedName("suggestions")
    ArrayList<AutoCompleteItem> suggestions;

    public JsonSlugResult() {
    }


    public JsonSlugResult(ArrayList<AutoCompleteItem> _suggestions) {
        this.suggestions = _suggestions;
    }


    public ArrayList<AutoCompleteItem> getAddresses(){
        return suggestions;
    }

    public void setAddresses(ArrayList<AutoCompleteItem> _suggestions){
        this.suggestions = _suggestions;
    }
}
