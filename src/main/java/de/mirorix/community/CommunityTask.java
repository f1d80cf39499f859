/*
 * Runs community account and content requests (login, logout, password reset, registration,
 * profile, terms, conditions, comments) on a background thread. Each request method first installs
 * a result handler with setHandler and then calls performRequest; doInBackground hands the
 * requests to executeRequests, which runs the first one through the shared endpoints. The handlers
 * apply local side effects, such as stored credentials, the profile store or the data cache,
 * before passing the response on with deliverResponse. attach lets a recreated activity reconnect
 * to a running or finished task, and release drops the endpoints until the next attach.
 */
package de.mirorix.community;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;

import com.zendelix.core.tasks.ToastUtils;

import de.mirorix.api.ApiCache;
import de.mirorix.api.DataClient;
import de.mirorix.api.ApiFactory;
import de.mirorix.api.ApiRequest;
import de.mirorix.api.ApiResponse;
import de.mirorix.api.ApiTask;
import de.mirorix.application.AppSettings;
import de.mirorix.application.MyApplication;
import de.mirorix.sync.SyncManager;

import org.json.JSONObject;

/**
 * Asynchronous task that provides API access to community profile service.
 */
public class CommunityTask extends ApiTask {

  /**
   * Cleared by release and set again by attach; executeRequests and most request methods
   * dereference it, so it must be set before a request starts.
   */
  private ApiEndpoints endpoints;
  /**
   * Built once with the application context and used by the profile and terms handlers.
   */
  private LocalProfileStore profileStore;

  @Override
  protected Object doInBackground(Object[] params) {
    return executeRequests((ApiRequest[]) params);
  }

  public CommunityTask(Activity activity, ApiEndpoints endpoints) {
    this(activity, endpoints, null);
  }

  public CommunityTask(Activity activity, ApiEndpoints endpoints, ApiCallback callback) {
    super(activity, callback);
    this.endpoints = endpoints;
    this.profileStore = new LocalProfileStore(MyApplication.getAppContext());
  }

  public void attach(Activity activity, ApiEndpoints endpoints, ApiCallback callback) {
    super.attach(activity, callback);
    this.endpoints = endpoints;

    // A running task shows its progress again in the new activity; a finished one hands its result
    // over through deliverResult once the new callback is in place.
    switch (getStatus()) {
      case RUNNING:
        showProgress();
        break;

      case FINISHED:
        deliverResult();
        break;

      default:
        // still pending, nothing to do
        break;
    }
  }

  public boolean isFinished() {
    return (getStatus() == AsyncTask.Status.FINISHED);
  }

  @Override
  public void release() {
    super.release();

    // endpoints is dropped after the base release, so the task has to be attached again before it
    // can start another request.
    endpoints = null;
  }

  public void login(final String emailAddress, final String password) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        // Credentials, the sync start and the profile-store clearing happen only when the response
        // carries data; a response without data is still delivered below.
        if (response.hasData()) {
          AppSettings.getInstance().saveCredentials(emailAddress, response.getData());

          // login worked, start sync service
          SyncManager.start();
          SyncManager.refresh();

          // clean-up local profile store
          ToastUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
              // A new store on the application context does the clearing, so the work does not go
              // through the profileStore field.
              new LocalProfileStore(MyApplication.getAppContext()).clear();
            }
          });
        }

        deliverResponse(response);
      }
    });
    performRequest(ApiRequest.post(endpoints.getLoginEndpoint(),
        CommunityRequestJson.buildLoginJson(emailAddress, password)));
  }

  public void logout() {
    // stop sync service
    SyncManager.stop();

    // No handler is installed, so the logout response reaches no listener; credentials and the
    // cache are cleared right after the request starts, without waiting for the server's answer.
    setHandler(null);

    performRequest(ApiRequest.post(endpoints.getLogoutEndpoint(), CommunityRequestJson.buildTokenJson()));

    // The cache is fetched on the calling thread and cleared in the background together with the
    // credentials.
    final ApiCache cache = ApiFactory.getCache(MyApplication.getAppContext());

    ToastUtils.runInBackground(new Runnable() {
      @Override
      public void run() {
        AppSettings.getInstance().clearCredentials();

        cache.clear();
      }
    });
  }

  public void resetPassword(String emailAddress, String uriScheme) {
    // Password reset, registration and activation resend post to fixed relative paths instead of
    // asking endpoints for the URL.
    listenForResult();
    performRequest(ApiRequest.post("community/resetpasswordmail", CommunityRequestJson.buildResetPasswordJson(emailAddress, uriScheme)));
  }

  public void setNewPassword(String hash, Bundle passwords) {
    listenForResult();
    performRequest(ApiRequest.post(endpoints.getResetPasswordEndpoint(hash), CommunityRequestJson.buildRetypedPasswordJson(passwords)));
  }

  public void register(JSONObject json) {
    listenForResult();
    performRequest(ApiRequest.post("community/register", json));
  }

  public void resendActivation(JSONObject json) {
    listenForResult();
    performRequest(ApiRequest.post("community/resendactivationemail", json));
  }

  public void changePassword(Bundle passwords) {
    listenForResult();
    performRequest(ApiRequest.post(endpoints.getChangePasswordEndpoint(), CommunityRequestJson.buildChangePasswordJson(passwords)));
  }

  public void saveProfile(final EditProfile oldProfile, final EditProfile newProfile) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        // The response data is saved into the local profile store only when there is data; the
        // response is delivered in both cases.
        if (response.hasData()) {
          profileStore.saveResponse(response);
        }

        deliverResponse(response);
      }
    });
    performRequest(ApiRequest.put(endpoints.getSaveProfileEndpoint(), CommunityRequestJson.buildProfileJson(oldProfile, newProfile)));
  }

  public void acceptTerms() {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        // The terms and privacy handlers test isSuccess rather than hasData before updating the
        // profile store.
        if (response.isSuccess()) {
          profileStore.acceptTerms();
        }

        deliverResponse(response);
      }
    });
    performRequest(ApiRequest.post(endpoints.getAcceptTermsEndpoint()));
  }

  public void acceptPrivacy() {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        if (response.isSuccess()) {
          profileStore.acceptPrivacy();
        }

        deliverResponse(response);
      }
    });
    performRequest(ApiRequest.post(endpoints.getAcceptPrivacyEndpoint()));
  }

  public void saveCondition(final Condition condition) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        // The cached entry of the related object is evicted only after a successful save, so
        // readers then load it fresh.
        if (response.isSuccess() && condition.hasRelatedObjectId()) {
          DataClient.getInstance(MyApplication.getAppContext()).evict(condition.getRelatedObjectId());
        }

        deliverResponse(response);
      }
    });

    performRequest(ApiRequest.put(endpoints.getSaveConditionEndpoint(), CommunityRequestJson.buildConditionJson(condition)));
  }

  public void deleteCondition(final String conditionId) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(final ApiResponse response) {
        // On success the local delete runs in the background, and the response is delivered only
        // in its completion callback, so the listener sees the condition already deleted; a
        // failure is delivered at once.
        if (response.isSuccess()) {
          ToastUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
              DataClient.getInstance(MyApplication.getAppContext()).delete(conditionId);
            }
          }, new ToastUtils.CompletionCallback() {
            @Override
            public void onComplete() {
              deliverResponse(response);
            }
          });
        } else {
          deliverResponse(response);
        }
      }
    });
    performRequest(ApiRequest.post(endpoints.getDeleteConditionEndpoint(conditionId)));
  }

  public void deleteComment(final String commentId) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(final ApiResponse response) {
        if (response.isSuccess()) {
          ToastUtils.runInBackground(new Runnable() {
            @Override
            public void run() {
              // The comment is evicted from the data cache by its id, not deleted, before the
              // response is delivered.
              DataClient.getInstance(MyApplication.getAppContext()).evict(commentId);
            }
          }, new ToastUtils.CompletionCallback() {
            @Override
            public void onComplete() {
              deliverResponse(response);
            }
          });
        } else {
          deliverResponse(response);
        }
      }
    });
    performRequest(ApiRequest.post(endpoints.getDeleteCommentEndpoint(commentId)));
  }

  public void saveComment(final Comment comment) {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        // The cache key and the endpoint are both the related object id.
        if (response.isSuccess() && comment.hasRelatedObjectId()) {
          DataClient.getInstance(MyApplication.getAppContext()).evict(comment.getRelatedObjectId());
        }

        deliverResponse(response);
      }
    });
    performRequest(ApiRequest.put(endpoints.getCommentEndpoint(comment.getRelatedObjectId()), CommunityRequestJson.buildCommentJson(comment)));
  }

  /**
   * A handler that only passes the response on, used by requests that need no local side effect.
   */
  protected void listenForResult() {
    setHandler(new ResultHandler<ApiResponse>() {
      @Override
      public void onResult(ApiResponse response) {
        deliverResponse(response);
      }
    });
  }

  protected ApiResponse executeRequests(ApiRequest... requests) {
    // Only the first request is executed and any others are ignored; an empty array throws
    // ArrayIndexOutOfBoundsException.
    return endpoints.execute(requests[0]);
  }
}
