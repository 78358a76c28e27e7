// Stand-in for the minified OkHttp Callback (b.f).
package b;

import java.io.IOException;

public interface f {
    void onFailure(e call, IOException e);

    void onResponse(e call, ad response) throws IOException;
}
