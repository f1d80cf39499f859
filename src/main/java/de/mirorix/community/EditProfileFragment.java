/*
 * Lets the user view and edit a profile: names, about-me text, favoured activities,
 * qualifications, link fields and the profile and background pictures. The EditProfile comes from
 * the arguments under "userprofile" when the view is first created, is written into the fields on
 * resume, is read back from them by buildProfile, and is stored into the arguments again on stop,
 * so the arguments keep the latest edits. The activity picker, qualification picker and gallery
 * are started with request codes 3, 4 and 771, and onActivityResult writes their results into the
 * profile. Picture changes reach the profile through the Image object stored as the picture view's
 * tag.
 */
package de.mirorix.community;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.zendelix.framework.bundles.MenuTree;
import com.zendelix.framework.dialogs.AlertDialogFragment;
import com.zendelix.framework.dialogs.DialogResults;
import com.zendelix.framework.activity.ActivityTransitions;
import com.zendelix.framework.util.StringUtils;
import com.zendelix.framework.views.DialogViewContainer;
import com.zendelix.framework.views.ListButton;
import com.zendelix.framework.views.Separator;

import de.mirorix.activities.GroupedMenuActivity;
import de.mirorix.alpregio.Villach.R;
import de.mirorix.bundles.Image;
import de.mirorix.fragments.BaseFragment;
import de.mirorix.framework.FormFieldManager;
import de.mirorix.util.AppLog;
import de.mirorix.images.LocalImages;
import de.mirorix.images.ImagePicker;
import de.mirorix.platform.PropertyMenuBuilder;
import de.mirorix.platform.TourActivityTree;
import de.mirorix.views.ConfirmDialogs;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * Fragment to show and edit profile information.
 */
public class EditProfileFragment extends BaseFragment {

  /**
   * Null until setProfile or restoreProfileState supplies one; setProfile ignores null, so once
   * set it is never cleared.
   */
  private EditProfile profile;

  // PROFILE IMAGES
  private ImageView pictureView;
  /**
   * Shown again when the image is removed and hidden once a new one is picked.
   */
  private View pictureContainer;

  // all fields
  private EditText forenameEdit;
  private EditText lastnameEdit;
  private EditText aboutMeEdit;
  private EditText websiteEdit;
  private EditText googleEdit;
  private EditText facebookEdit;
  private EditText twitterEdit;
  private EditText instagramEdit;
  private EditText youtubeEdit;
  private EditText xingEdit;
  private EditText linkedInEdit;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    DialogViewContainer views = DialogViewContainer.inflate(R.layout.community_editmyprofile_fragment, inflater, container);

    // The arguments are read only when no profile was set before, so one passed through setProfile
    // takes precedence; the arguments must not be null here, since restoreProfileState reads from
    // them directly.
    if (profile == null) {
      restoreProfileState(getArguments());
    }

    final FormFieldManager formFields = new FormFieldManager(getContext());

    forenameEdit = views.findEditText(R.id.forename_edit);
    formFields.register(forenameEdit);
    lastnameEdit = views.findEditText(R.id.lastname_edit);
    formFields.register(lastnameEdit);

    aboutMeEdit = views.findEditText(R.id.aboutme_edit);
    formFields.register(aboutMeEdit);
    ((Separator) views.findView(R.id.separator_activities)).setText(getString(R.string.Aktivitaeten) + " / " + getString
        (R.string.Qualifikationen));
    ((ListButton) views.findView(R.id.activities)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openActivityPicker();
      }
    });
    ((ListButton) views.findView(R.id.select_qualifications_layout)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        openQualificationPicker();
      }
    });

    // SOCIAL NETWORKS SECTIONS
    websiteEdit = views.findEditText(R.id.website_edit);
    formFields.register(websiteEdit);
    googleEdit = views.findEditText(R.id.google_edit);
    formFields.register(googleEdit);
    facebookEdit = views.findEditText(R.id.facebook_edit);
    formFields.register(facebookEdit);
    twitterEdit = views.findEditText(R.id.twitter_edit);
    formFields.register(twitterEdit);
    instagramEdit = views.findEditText(R.id.instagram_edit);
    formFields.register(instagramEdit);
    youtubeEdit = views.findEditText(R.id.youtube_edit);
    formFields.register(youtubeEdit);
    xingEdit = views.findEditText(R.id.xing_edit);
    formFields.register(xingEdit);
    linkedInEdit = views.findEditText(R.id.linked_in_edit);
    formFields.register(linkedInEdit);

    return views.getRootView();
  }

  @Override
  public void onResume() {
    super.onResume();

    refreshFields();
  }

  @Override
  public void onStop() {
    super.onStop();

    // Writes the current field values into the arguments, so they survive the view being destroyed
    // and are read again by onCreateView.
    saveProfileState(getArguments());
  }

  public EditProfile buildProfile() {
    // Before the view exists, or without a profile, the copy stored in the arguments is returned,
    // and it may be null.
    if ((forenameEdit == null) || (profile == null)) {
      return getArguments().getParcelable("userprofile");
    }

    // The same profile object is updated in place and returned.
    profile.setForename(forenameEdit.getText().toString());
    profile.setLastname(lastnameEdit.getText().toString());
    profile.setAboutMe(aboutMeEdit.getText().toString());

    // social networks
    profile.setWeb(normalizeUrl(websiteEdit.getText().toString()));
    profile.setGoogle(normalizeUrl(googleEdit.getText().toString()));
    profile.setFacebook(normalizeUrl(facebookEdit.getText().toString()));
    profile.setTwitter(normalizeUrl(twitterEdit.getText().toString()));
    profile.setInstagram(normalizeUrl(instagramEdit.getText().toString()));
    profile.setYoutube(normalizeUrl(youtubeEdit.getText().toString()));
    profile.setXing(normalizeUrl(xingEdit.getText().toString()));
    profile.setLinkedIn(normalizeUrl(linkedInEdit.getText().toString()));

    return profile;
  }

  private String normalizeUrl(String url) {
    // Text that StringUtils.isNotEmpty rejects is stored as an empty string.
    if (!StringUtils.isNotEmpty(url)) {
      return "";
    }

    // add https url prefix, if no http or https prefix is present
    if (!url.trim().startsWith("http://") && !url.trim().startsWith("https://")) {
      return "https://" + url.trim();
    }

    return url.trim();
  }

  /**
   * Null is ignored, so a missing parcelable in the arguments does not erase a profile already
   * loaded.
   */
  public void setProfile(EditProfile profile) {
    if (profile != null) {
      this.profile = profile;
    }
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Results that are not OK or carry no data are ignored; the cases match the request codes used
    // by openActivityPicker, openQualifications and the gallery entry.
    if (ActivityTransitions.isResultOk(resultCode, data)) {
      switch (requestCode) {
        // favoured sports selection
        case 3: {
          MenuTree menuTree = data.getParcelableExtra("menu_tree");
          if (menuTree != null) {
            // The checked tags replace the whole list of favoured sports.
            profile.replaceFavouredSports(menuTree.getCheckedTags());
          }
        }
        break;

        // qualifications selection
        case 4: {
          MenuTree menuTree = data.getParcelableExtra("menu_tree");
          if (menuTree != null) {
            // Ids returned for false are removed and ids returned for true are added, so the
            // profile keeps qualifications outside the edited menu.
            profile.removeQualifications(menuTree.getCheckedIds(false));
            profile.addQualifications(menuTree.getCheckedIds(true));
          }
        }
        break;

        // image picked from library
        case 771:
          Uri uri = data.getData();

          if (uri != null) {
            applyPickedImage(uri);
          }
          break;
      }
    }
  }

  public void changeProfilePicture(ImageView imageView) {
    // The profile picture falls back to the default user drawable and has no container; the
    // background picture passes 0 and its container.
    showImagePicker(profile.getProfileImage(), imageView, null, R.drawable.default_user, R.string.Profilbild_aendern);
  }

  public void changeBackgroundPicture(ImageView imageView, View imageContainer) {
    showImagePicker(profile.getBackgroundImage(), imageView, imageContainer, 0, R.string.Hintergrundbild_aendern);
  }

  private void showImagePicker(final Image oldImage, final ImageView imageView, final View imageContainer, final int defaultResId, final int titleId) {
    // The tag remembers which Image is being changed, so applyPickedImage knows which Image gets
    // the new URI once the gallery returns.
    pictureView = imageView;
    pictureView.setTag(oldImage);

    pictureContainer = imageContainer;

    final ArrayList<String> menu = new ArrayList<>();
    menu.add(getString(R.string.Foto_aufnehmen));
    menu.add(getString(R.string.Aus_Bibliothek_waehlen));
    // The delete entry, index 2, is offered only when the image has data that is not already
    // marked removed.
    if (oldImage.hasImageData() && !oldImage.isRemoved()) {
      menu.add(getString(R.string.Bild_loeschen));
    }

    showDialog(AlertDialogFragment.builder()
        .setTitleId(titleId)
        .setMenuItems(menu)
        .setNegativeButton(R.string.Abbrechen)
        .setCancelable(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
      @Override
      public boolean handleResult(int requestCode, DialogResults.ButtonAction button, Intent data) {
        if (button == DialogResults.ButtonAction.ITEM_SELECTED) {
          switch (DialogResults.getSelectedIndex(data)) {
            case 0:
              ImagePicker.startCamera(EditProfileFragment.this);
              break;
            case 1:
              Intent intent = ImagePicker.createGalleryIntent();
              startActivityForResult(intent, 771);
              break;
            case 2:
              if (pictureView != null) {
                // Removal sets the view to defaultResId, shows the container and marks the Image
                // removed; the tag and fields stay set.
                pictureView.setImageResource(defaultResId);
              }
              if (pictureContainer != null) {
                pictureContainer.setVisibility(View.VISIBLE);
              }
              oldImage.markRemoved();
              break;
          }
        }
        return true;
      }
    }));
  }

  private void applyPickedImage(Uri uri) {
    // A missing view or tag means no picker is open or the pick was already applied, so such a
    // result changes nothing.
    if ((pictureView != null) && (pictureView.getTag() != null)) {
      pictureView.setImageDrawable(LocalImages.loadDrawable(getActivity(), uri));
      ((Image) pictureView.getTag()).setUri(uri);
      // Tag and fields are cleared after use so a later result cannot overwrite this image again.
      pictureView.setTag(null);
      pictureView = null;

      if (pictureContainer != null) {
        pictureContainer.setVisibility(View.GONE);
        pictureContainer = null;
      }
    }
  }

  private void saveProfileState(Bundle outState) {
    // Reads the current fields; the result is null only when no profile exists and the arguments
    // hold none.
    EditProfile profile = buildProfile();
    if (profile != null) {
      outState.putParcelable("userprofile", profile);
    }
  }

  private void restoreProfileState(Bundle savedState) {
    setProfile(savedState.getParcelable("userprofile"));
  }

  private void refreshFields() {
    // Returns early without a profile; the second check also stops before the views exist.
    if (profile == null) {
      return;
    }
    AppLog.debug(getClass(), "Profile: updating profile: " + profile.getFavouredSports().size());

    if (forenameEdit == null || profile == null) {
      return;
    }

    forenameEdit.setText(profile.getForename());
    lastnameEdit.setText(profile.getLastname());
    aboutMeEdit.setText(profile.getAboutMe());

    fillLinkFields();
  }

  private void openActivityPicker() {
    // Without "sports" in the arguments the picker does not open.
    TourActivityTree activities = getArguments().getParcelable("sports");

    if (activities != null) {
      Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
      // The current favoured sports are passed as a set to preselect them, so duplicates collapse
      // to one entry.
      intent.putExtra("menu_tree", activities.buildMenuTree(getString(R.string.Aktivitaeten), new HashSet<>(profile.getFavouredSports())));
      intent.putExtra("single_selection", false);
      intent.putExtra("auto_finish_selection", false);

      startActivityForResult(intent, 3);
    }
  }

  private void openQualifications(MenuTree activities) {
    // The second menu is built from the qualifications in the arguments, the ones the profile
    // already has, and the activity chosen in the first dialog.
    MenuTree qualifications = PropertyMenuBuilder.buildSpecialQualificationMenu(getContext(),
        getArguments().getParcelable("qualifications"),
        profile.getQualifications(),
        activities);
    if (qualifications != null) {
      Intent intent = new Intent(getActivity(), GroupedMenuActivity.class);
      intent.putExtra("actionbar_subtitle", activities.getTitle());
      intent.putExtra("menu_tree", qualifications);
      intent.putExtra("single_selection", false);
      intent.putExtra("auto_finish_selection", false);

      startActivityForResult(intent, 4);
    }
  }

  /**
   * Needs both the views and a profile, or it throws NullPointerException.
   */
  public void fillLinkFields() {
    websiteEdit.setText(profile.getWeb());
    googleEdit.setText(profile.getGoogle());
    facebookEdit.setText(profile.getFacebook());
    twitterEdit.setText(profile.getTwitter());
    instagramEdit.setText(profile.getInstagram());
    youtubeEdit.setText(profile.getYoutube());
    xingEdit.setText(profile.getXing());
    linkedInEdit.setText(profile.getLinkedIn());
  }

  private void openQualificationPicker() {
    // First step of a two-step choice: this dialog picks an activity group, then
    // openQualifications shows the qualifications for it.
    MenuTree activities = PropertyMenuBuilder.buildQualificationMenu(getContext(),
        getArguments().getParcelable("qualifications"));

    showDialog(AlertDialogFragment.builder()
        .setTitle(getString(R.string.Besondere_Qualifikationen))
        .setNegativeButton(R.string.Abbrechen)
        .setMenuTree(activities)
        .setSingleChoice(false)
        .setCancelable(true), ConfirmDialogs.wrap(new DialogResults.ResultHandler() {
      @Override
      public boolean handleResult(int requestCode, DialogResults.ButtonAction button, Intent data) {
        if (button == DialogResults.ButtonAction.ITEM_SELECTED) {
          // This local shadows the menu shown in the dialog and holds only the chosen item.
          MenuTree activities = DialogResults.getSelectedItem(data);
          if (activities != null) {
            openQualifications(activities);
          }
        }
        return true;
      }
    }));
  }
}
