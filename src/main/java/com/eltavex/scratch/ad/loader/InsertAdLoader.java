package com.eltavex.scratch.ad.loader;

import com.eltavex.scratch.ui.InsertAdActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class InsertAdLoader {
    private PublishSubject<String> subject;
    private static InsertAdLoader instance;
    public static InsertAdLoader getInstance(){
        if (instance == null) {
            instance = new InsertAdLoader();
        }
        return instance;
    }

    public Observable<String> showInsertAd(String adCode,String adType,String scene){
                    return  Observable.just("").flatMap(new Func1<String, Observable<? extends String>>() {
                        @Override
                        public Observable<? extends String> call(String o) {
                            subject = PublishSubject.create();
                            InsertAdActivity.startInsertAd(adCode,adType,scene);
                            return subject;
                        }
                    });
    }
    public PublishSubject<String> getSubject() {
        if (subject == null) {
            subject = PublishSubject.create();
        }
        return subject;
    }


}
