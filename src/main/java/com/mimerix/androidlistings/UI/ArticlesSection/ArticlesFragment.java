/*
 * Lists the articles held by the shared Articles instance in a sectioned RecyclerView, showing a
 * loading placeholder until that data has loaded. Pulling down asks Articles to refresh; when a
 * broadcast reports the articles loaded, the adapter is rebuilt and the refresh spinner stopped.
 * Tapping a row opens ArticleDetailActivity for that article's id. The receiver is registered in
 * onActivityCreated and removed in onDestroyView.
 */
package com.mimerix.androidlistings.UI.ArticlesSection;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mimerix.androidlistings.MainActivity;
import com.mimerix.androidlistings.Objects.Article;
import com.mimerix.androidlistings.R;
import com.mimerix.androidlistings.UI.ListingsSection.ListingsRoot.LoadingSection;
import com.mimerix.androidlistings.Utilities.Articles;
import com.mimerix.androidlistings.Utilities.MyApp;
import com.mimerix.androidlistings.Utilities.WebServices.CustomReceiver;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

public class ArticlesFragment extends Fragment implements ArticlesSection.ClickListener {

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout pullToRefresh;
    private SectionedRecyclerViewAdapter sectionedAdapter;

    /***** receiver to catch response loaded broadcast from Articles *****/
    private CustomReceiver myReceiver = new CustomReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the loaded status rebuilds the list and stops the spinner; any other status is
            // just logged, and a broadcast without a status is ignored.
            if(intent.getStringExtra("com.mimerix.androidlistings.STATUS") != null) {
                if(intent.getStringExtra("com.mimerix.androidlistings.STATUS").equals("com.mimerix.androidlistings.ARTICLES_LOADED")) {
                    articlesRefreshed();
                    Log.d("App", "Articles Loaded");
                }
                else {
                    Log.d("App", "Network Error");
                }
            }
        }
    };

    /***** Life Cycle *****/
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_articles, container, false);
        ((MainActivity) getActivity()).setActionBarTitle("DVC Shop Articles");

        RecyclerView.LayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        pullToRefresh = (SwipeRefreshLayout) view.findViewById(R.id.pullToRefresh);
        pullToRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list and spinner are not updated by this call; that happens later, when
                // myReceiver gets the loaded broadcast.
                Articles articles = Articles.getInstance(MyApp.getContext());
                articles.refreshArticles();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        /***** register the receiver for broadcast messages *****/
        IntentFilter filter = new IntentFilter("com.mimerix.androidlistings.BROADCAST_ARTICLES");
        LocalBroadcastManager.getInstance(MyApp.getContext()).registerReceiver(myReceiver, filter);

        // Builds the first adapter right away, so articles that are already loaded show without
        // waiting for a broadcast.
        updateRecyclerView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Balances the registration in onActivityCreated, which runs again for each new view.
        LocalBroadcastManager.getInstance(MyApp.getContext()).unregisterReceiver(myReceiver);
    }

    private void updateRecyclerView() {

        Articles articles = Articles.getInstance(MyApp.getContext());

        // A new adapter is built on every update instead of changing the old one; it holds either
        // one ArticlesSection over all articles or a single loading section.
        sectionedAdapter = new SectionedRecyclerViewAdapter();
        if(articles.dataLoaded)
            sectionedAdapter.addSection(new ArticlesSection(articles.allArticles(), this));
        else
            sectionedAdapter.addSection(new LoadingSection("", "Loading Articles..."));

        mRecyclerView.setAdapter(sectionedAdapter);
    }

    private void articlesRefreshed() {
        updateRecyclerView();
        pullToRefresh.setRefreshing(false);
    }

    /***** Button Click Methods *****/
    @Override
    public void onItemRootViewClicked(final Article item) {
        showDetails(item.id);
    }

    private void showDetails(int articleID) {
        Intent intent = new Intent(MyApp.getContext(), ArticleDetailActivity.class);
        // The key must match the one ArticleDetailActivity reads, which falls back to id 0 when
        // the extra is absent.
        intent.putExtra("article_id", articleID);
        startActivity(intent);
        // Called right after startActivity so the switch to the detail screen uses the enter and
        // exit animations.
        getActivity().overridePendingTransition(R.anim.view_enter, R.anim.view_exit);
    }
}
