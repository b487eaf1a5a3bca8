/*
 * Holds a fixed placeholder text for the gallery screen and exposes it to the view as read-only
 * LiveData.
 */
package app.telsavio.lb.ui.gallery;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class GalleryViewModel extends ViewModel {

    private MutableLiveData<String> mText = new MutableLiveData<>();

    public GalleryViewModel() {
        mText.setValue("Coming soon...");
    }

    public LiveData<String> getText() {
        return mText;
    }
}
