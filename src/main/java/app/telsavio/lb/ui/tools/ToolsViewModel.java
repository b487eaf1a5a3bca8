/*
 * Holds a fixed placeholder text for the tools screen and exposes it to the view as read-only
 * LiveData.
 */
package app.telsavio.lb.ui.tools;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class ToolsViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    public ToolsViewModel() {
        mText.setValue("Coming soon...");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
