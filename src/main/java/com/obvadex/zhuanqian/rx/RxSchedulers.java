package com.obvadex.zhuanqian.rx;

import io.reactivex.a.b.a;
import io.reactivex.annotations.NonNull;
import io.reactivex.i;
import io.reactivex.n;

import org.a.b;

public class RxSchedulers {
    public static n io_main(){
        return new n() {
            @Override
            public b apply(@NonNull i observable) {
                // Both subscription and upstream work are placed on the same background scheduler,
                // and results are delivered on the Android main thread.
                return observable
                        .c(io.reactivex.f.a.b())
                        .f(io.reactivex.f.a.b())
                        .a(a.a());
            }
        };
    }
}
