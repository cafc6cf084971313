// Stand-in for the SectionedRecyclerViewAdapter library (unserved here), written from this app's calls.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays sections end to end, each giving a header row when it has a header layout and then its
 * items; unlike the library, every section stays shown and no footer rows appear.
 */
public class SectionedRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Section> sections = new ArrayList<>();

    public void addSection(Section section) {
        sections.add(section);
    }

    public Section getSection(int index) {
        return sections.get(index);
    }

    @Override
    public int getItemCount() {
        int count = 0;
        for (Section section : sections) {
            count += (section.hasHeader() ? 1 : 0) + section.getContentItemsTotal();
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        for (int i = 0; i < sections.size(); i++) {
            Section section = sections.get(i);
            int header = section.hasHeader() ? 1 : 0;
            if (position < header) return i * 2;
            position -= header;
            if (position < section.getContentItemsTotal()) return i * 2 + 1;
            position -= section.getContentItemsTotal();
        }
        throw new IndexOutOfBoundsException("Invalid position " + position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Section section = sections.get(viewType / 2);
        boolean item = viewType % 2 == 1;
        View view = LayoutInflater.from(parent.getContext())
                .inflate(item ? section.itemResourceId : section.headerResourceId, parent, false);
        return item ? section.getItemViewHolder(view) : section.getHeaderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        for (Section section : sections) {
            if (section.hasHeader()) {
                if (position == 0) {
                    section.onBindHeaderViewHolder(holder);
                    return;
                }
                position--;
            }
            if (position < section.getContentItemsTotal()) {
                section.onBindItemViewHolder(holder, position);
                return;
            }
            position -= section.getContentItemsTotal();
        }
    }
}
