/*
 * Builds a drawer screen that is a single TextView from fragment_placeholder, whose text follows
 * the string LiveData of a GalleryViewModel.
 */
package app.telsavio.lb.ui.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.telsavio.lb.R;

public class GalleryFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // NewInstanceFactory builds the view model through its no-argument constructor, and
        // scoping it to this fragment keeps one instance across configuration changes.
        GalleryViewModel galleryViewModel = new ViewModelProvider(this, new ViewModelProvider.NewInstanceFactory()).get(GalleryViewModel.class);
        // The placeholder layout's root must be a TextView or this cast throws. Passing false
        // leaves attaching it to the container to the fragment manager.
        final TextView textView = (TextView) inflater.inflate(R.layout.fragment_placeholder, container, false);
        galleryViewModel.getText().observe(this, new Observer<String>() {
            @Override
            public void onChanged(String s) {
                textView.setText(s);
            }
        });
        return textView;
    }
}
