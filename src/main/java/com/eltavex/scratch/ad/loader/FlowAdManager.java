package com.eltavex.scratch.ad.loader;

import com.eltavex.scratch.ui.FlowAdActivity;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.PublishSubject;

public class FlowAdManager {
    private PublishSubject<String> subject;
    private static FlowAdManager instance;
    public static FlowAdManager getInstance(){
        if (instance == null) {
            instance = new FlowAdManager();
        }
        return instance;
    }

    public Observable<String> showFlowAd(String adCode){
                    return  Observable.just("").flatMap(new Func1<String, Observable<? extends String>>() {
                        @Override
                        public Observable<? extends String> call(String o) {
                            subject = PublishSubject.create();
                            FlowAdActivity.startFlowAd(adCode);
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
