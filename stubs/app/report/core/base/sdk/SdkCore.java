// Stand-in for the stat SDK's report core (analytics service): settings are kept, nothing is sent.
package app.report.core.base.sdk;

import android.content.Context;

import java.util.Map;

public class SdkCore {
    public interface HeaderProvider {
        Map<String, String> buildHeaders(int eventId, String eventCode, String industry, String eventValue);
    }

    public static class Builder {
        public HeaderProvider headerProvider;
        public String env;
        public String packageName;
        public String version;

        public Builder(Context context) {
        }

        public Builder setHeaderProvider(HeaderProvider headerProvider) {
            this.headerProvider = headerProvider;
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setPackageName(String packageName) {
            this.packageName = packageName;
            return this;
        }

        public Builder setVersion(String version) {
            this.version = version;
            return this;
        }
    }

    public static void init(Context context, String appId, String version) {
    }

    public static void configure(Context context, String vendor, String env) {
    }

    public static void start(Context context, String appId, boolean debug, Builder builder) {
    }
}
