/*
 * Edits an image's title, primary flag, author, source and license, then hands the edited image
 * back as the activity result. The image and its settings arrive through the fragment arguments.
 * The license is picked in a separate GroupedMenuActivity launched with request code 7, and the
 * choice is kept as a MenuTree in the license view's tag. buildImage writes the form values back
 * into the same Image object, and the save button returns it together with the index and primary
 * flag. The open state of the collapsible section and the chosen license survive recreation
 * through onSaveInstanceState. RadioToggleGroup makes each loose pair of radio buttons mutually
 * exclusive.
 */
package de.mirorix.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;

import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.framework.views.DialogViewContainer;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.application.AppSettings;
import de.mirorix.bundles.Image;
import de.mirorix.images.ImagePicker;
import de.mirorix.images.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EditImageFragment extends BaseFragment {
    private ViewGroup editLayout;
    private Image image;
    /**
     * Matches a parenthesised run of word characters, spaces and hyphens; group 1 becomes the
     * short license name. Example: "Creative Commons (CC BY-SA)" gives "CC BY-SA".
     */
    private Pattern bracketPattern;
    private EditText titleEdit;
    private Switch primarySwitch;
    private EditText authorEdit, sourceEdit;
    private TextView licenseView;
    private MenuTree menuTree;
    /**
     * Passed through unchanged to the result so the caller knows which of its images was edited.
     */
    private int imageIndex;
    /**
     * Each group couples a "known"/"unknown" radio pair with enabling the matching text field.
     */
    private RadioToggleGroup authorGroup, sourceGroup;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bracketPattern = Pattern.compile("\\(([-\\w\\s]+)\\)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DialogViewContainer dvc = DialogViewContainer.inflate(R.layout.fragment_edit_image, inflater, container);

        // Defaults to true. When false, the primary switch and the collapsible edit section are
        // both hidden.
        boolean showSourceInfo = getArguments().getBoolean("showSourceInfo", true);
        final ImageView imageThumb = dvc.findView(R.id.edit_image_image);
        titleEdit = dvc.findEditText(R.id.edit_image_title_edit);
        primarySwitch = dvc.findView(R.id.edit_image_use_as_primary_switch);
        primarySwitch.setVisibility(showSourceInfo ? View.VISIBLE : View.GONE);
        authorEdit = dvc.findView(R.id.edit_image_author_edit);
        sourceEdit = dvc.findView(R.id.edit_image_source_edit);

        image = getArguments().getParcelable("image");
        ImageLoader.displayImage(getActivity(), image, imageThumb);
        imageThumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // buildImage writes the current form values into the image field itself, so
                // opening the preview also commits those edits to that object.
                Image copy = buildImage();
                startActivity(ImagePicker.createGalleryIntent(getActivity(), R.string.Vorschau, null, new String[]{copy.getUriString()}, new String[]{copy.getCaption()}, 0, false));
            }
        });
        titleEdit.setText(image.getTitle());
        titleEdit.setSelection(titleEdit.getText().length()); // set cursor to end of text
        primarySwitch.setChecked(getArguments().getBoolean("imageIsPrimary"));
        imageIndex = getArguments().getInt("imageIndex");
        menuTree = getArguments().getParcelable("menu_tree");

        boolean imageWithAuthor = StringUtils.isNotEmpty(image.getAuthorName());
        boolean imageWithSource = StringUtils.isNotEmpty(image.getSourceName());

        RadioButton authorRadioKnown = dvc.findView(R.id.radio_author_known);
        RadioButton authorRadioUnknown = dvc.findView(R.id.radio_author_unknown);
        authorGroup = new RadioToggleGroup()
                .addButton(authorRadioKnown)
                .addButton(authorRadioUnknown)
                .setListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        // The author field is editable only while "known" is checked.
                        // RadioToggleGroup calls this with a null group, so the group argument
                        // must not be used.
                        authorEdit.setEnabled(checkedId == R.id.radio_author_known);
                    }
                });

        // An image with a non-empty author name starts on "known", otherwise on "unknown".
        authorGroup.checkButton(imageWithAuthor ? R.id.radio_author_known : R.id.radio_author_unknown);

        RadioButton sourceRadioKnown = dvc.findView(R.id.radio_source_known);
        RadioButton sourceRadioUnknown = dvc.findView(R.id.radio_source_unknown);
        sourceGroup = new RadioToggleGroup()
                .addButton(sourceRadioKnown)
                .addButton(sourceRadioUnknown)
                .setListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        sourceEdit.setEnabled(checkedId == R.id.radio_source_known);
                    }
                });

        sourceGroup.checkButton(imageWithSource ? R.id.radio_source_known : R.id.radio_source_unknown);

        // Without a stored author the field is prefilled with the default from AppSettings, but
        // buildImage uses the text only while "known" is checked.
        authorEdit.setText(imageWithAuthor ? image.getAuthorName() : AppSettings.getInstance().getDefaultAuthorName());
        sourceEdit.setText(imageWithSource ? image.getSourceName() : AppSettings.getInstance().getDefaultSourceName());

        editLayout = dvc.findView(R.id.edit_image_edit_layout);
        // The section starts collapsed; the check near the end of this method reopens it after
        // recreation.
        editLayout.setVisibility(View.GONE);
        LinearLayout editDropdownLayout = dvc.findView(R.id.edit_image_edit_dropdown_layout);
        editDropdownLayout.setVisibility(showSourceInfo ? View.VISIBLE : View.GONE);
        final TextView editDropdownTextView = dvc.findView(R.id.edit_image_edit_dropdown_textview);
        editDropdownLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editLayout.getVisibility() == View.GONE) {
                    editDropdownTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_up, 0);
                    editLayout.setVisibility(View.VISIBLE);
                } else {
                    editDropdownTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_chevron_down, 0);
                    editLayout.setVisibility(View.GONE);
                }
            }
        });

        licenseView = dvc.findView(R.id.edit_image_license_textview);
        licenseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
                intent.putExtra("menu_tree", menuTree);
                // Request code 7 is the one onActivityResult matches to accept the picked license.
                startActivityForResult(intent, 7);
            }
        });

        // Looks for the top-level child whose item id, as a decimal string, equals the stored
        // license id. Example: license id "3" matches the child with item id 3. If no child
        // matches, the view stays untagged and buildImage leaves the license unchanged.
        if (StringUtils.isNotEmpty(image.getLicenseId())) {
            for (int i = 0; i < menuTree.getChildCount(); i++) {
                MenuTree child = menuTree.getChild(i);
                if (child == null) {
                    continue;
                }

                if (image.getLicenseId().equals(Integer.toString(child.getItemId()))) {
                    licenseView.setText(child.getTitle());
                    licenseView.setTag(child);
                    break;
                }
            }
        }

        // A license chosen before recreation takes the place of the stored one.
        if (savedInstanceState != null && savedInstanceState.getParcelable("state_license") != null) {
            MenuTree license = savedInstanceState.getParcelable("state_license");
            licenseView.setText(license.getTitle());
            licenseView.setTag(license);
        }

        Button saveButton = dvc.findView(R.id.edit_image_save_button);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The caller receives the edited image, its index and the primary flag under these
                // keys.
                intent.putExtra("image", buildImage());
                intent.putExtra("imageIndex", imageIndex);
                intent.putExtra("imageIsPrimary", isPrimary());

                ActivityTransitions.setResult(getActivity(), intent);
                getActivity().finish();
            }
        });

        // performClick runs the toggle listener installed above, so the section opens and the
        // chevron flips just as with a real tap. It must therefore run after that listener is set.
        if (savedInstanceState != null && savedInstanceState.getInt("state_edit_layout_visibility", View.GONE) == View.VISIBLE) {
            editDropdownLayout.performClick();
        }

        return dvc.getRootView();
    }

    /**
     * Writes the form into the image field itself and returns that same object. The author or
     * source becomes "" when "unknown" is checked or the field is empty. The license changes only
     * if one is tagged on the license view.
     */
    public Image buildImage() {
        image.setTitle(titleEdit.getText().toString());
        if (authorGroup.getCheckedId() == R.id.radio_author_known && authorEdit.getText().length() > 0) {
            image.setAuthorName(authorEdit.getText().toString());
        } else {
            image.setAuthorName("");
        }

        if (sourceGroup.getCheckedId() == R.id.radio_source_known && sourceEdit.getText().length() > 0) {
            image.setSourceName(sourceEdit.getText().toString());
        } else {
            image.setSourceName("");
        }

        if (licenseView.getTag() != null) {
            MenuTree menuTree = (MenuTree) licenseView.getTag();
            // an item id of -1 removes the license
            if (menuTree.getItemId() == -1) {
                image.setLicense(null, null);
            } else {
                Matcher matcher = bracketPattern.matcher(menuTree.getTitle());
                // A title without a parenthesised part is used whole as the short name.
                String licenseShort = matcher.find() ? matcher.group(1) : menuTree.getTitle();
                image.setLicense(Integer.toString(menuTree.getItemId()), licenseShort);
            }
        }

        return image;
    }

    public boolean isPrimary() {
        return primarySwitch.isChecked();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the section visibility and the chosen license so onCreateView can restore them
        // after recreation.
        outState.putInt("state_edit_layout_visibility", editLayout.getVisibility());
        outState.putParcelable("state_license", (MenuTree) licenseView.getTag());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful result from the license picker updates the choice; a cancel keeps the
        // previous license.
        if (requestCode == 7 && resultCode == Activity.RESULT_OK && data != null) {
            MenuTree licenseMenuTree = data.getParcelableExtra("menu_tree");
            licenseView.setText(licenseMenuTree.getTitle());
            licenseView.setTag(licenseMenuTree);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Makes radio buttons exclusive even when they are not in a common RadioGroup. It tracks the
     * checked button and notifies the listener only when the checked button changes.
     */
    private class RadioToggleGroup implements CompoundButton.OnCheckedChangeListener {

        private List<RadioButton> buttons = new ArrayList<>();
        private RadioGroup.OnCheckedChangeListener listener;
        private RadioButton checkedButton;

        private RadioToggleGroup addButton(RadioButton button) {
            buttons.add(button);
            // A button that is already checked when added becomes the current one before this
            // group starts listening to it.
            if (button.isChecked() && button != checkedButton) {
                onCheckedChanged(button, button.isChecked());
            }
            button.setOnCheckedChangeListener(this);
            return this;
        }

        private RadioToggleGroup setListener(RadioGroup.OnCheckedChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Checks the first button with the given id unless it is already checked. setChecked calls
         * back into onCheckedChanged, which unchecks the other buttons.
         */
        private void checkButton(int id) {
            for (RadioButton candidate : buttons) {
                if (candidate.getId() == id && !candidate.isChecked()) {
                    candidate.setChecked(true);
                    break;
                }
            }
        }

        private int getCheckedId() {
            // Returns 0 when nothing is checked, which buildImage treats the same as "unknown".
            return checkedButton != null ? checkedButton.getId() : 0;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Uncheck events are ignored. The setChecked(false) calls in the loop re-enter this
            // method with isChecked false and stop here.
            if (isChecked) {
                RadioButton oldActivated = checkedButton;
                for (RadioButton candidate : buttons) {
                    if (candidate != buttonView) {
                        candidate.setChecked(false);
                    } else {
                        checkedButton = candidate;
                    }
                }
                // Example: checking "known" twice in a row notifies only the first time, because
                // the second time the old and new buttons are the same.
                if (listener != null && oldActivated != checkedButton) {
                    listener.onCheckedChanged(null, checkedButton.getId());
                }
            }
        }
    }
}
