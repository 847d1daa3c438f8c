/*
 * Edits the list of saved route places held by a Fragment_Routes, which must be supplied through
 * giveRoutesAdapter before the view is created. Home and work are fixed entries at indexes 0 and 1
 * and are drawn into static views by the adapter's populateView. The other places sit in a
 * drag-sort list whose positions are shifted by _fixedItems. Tapping an entry opens
 * Activity_AddPlace with request code 4028, and onActivityResult writes the returned address back
 * through the routes fragment and refreshes the matching view.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sollario.phone.news12.activities.Activity_AddPlace;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.Adapter_Traffic_EditTraffic;
import com.sollario.phone.news12.traffic.RouteAddress;
import com.sentinelbd.news12.R;

public class Fragment_Routes_EditPlaces extends BaseFragment {

    private Fragment_Routes _routesFrag;
    private Adapter_Traffic_EditTraffic _editAdpt;
    /**
     * Index of the entry sent for editing. A value of -1 means the result describes a new place to
     * add.
     */
    private int _lastSelectedAddress = -1;

    @Override
    public View sortViewCreation(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View l;
        try{
            l = inflater.inflate(R.layout.fragment_routes_editplaces, container, false);

            // The first listener edits the entry whose index is in the view tag. The second hides
            // the clicked view and deletes that entry.
            _editAdpt = new Adapter_Traffic_EditTraffic(
                    new View.OnClickListener(){ @Override public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        selectAddress(index);
                    }},
                    new View.OnClickListener(){ @Override public void onClick(View v) {
                        int index = (Integer) v.getTag();
                        v.setVisibility(View.GONE);
                        deleteAddress(index);
                    }}
            );
            // The adapter shares the routes fragment's own list, so changes made through
            // _routesFrag show up after notifyDataSetChanged.
            _editAdpt._routes = _routesFrag.addresses;

            // fixed entries: position 0 is home, position 1 is work
            ViewGroup home = (ViewGroup)l.findViewById(R.id.traffic_editroute_home);
            setupFixedViews(0, home);

            ViewGroup work = (ViewGroup)l.findViewById(R.id.traffic_editroute_work);
            setupFixedViews(1, work);

            DragSortListView _dragList = (DragSortListView)l.findViewById(R.id.traffic_editroute_draglist);
            DragSortController dragCon = new DragSortController(_dragList);

            dragCon.setBackgroundColor(Color.TRANSPARENT);
            dragCon.setDragHandleId(R.id.drag_handle);
            _dragList.setFloatViewManager(dragCon);
            _dragList.setOnTouchListener(dragCon);
            _dragList.setDragEnabled(true);

            _dragList.setDropListener(new DragSortListView.DropListener() {
                @Override
                public void drop(int from, int to) {
                    // Drag positions leave out the fixed entries. With 2 fixed items, dragging
                    // from 0 to 3 passes addresses 2 and 5 to swapAddresses. A drop in place
                    // changes nothing.
                    if(from != to) {
                        // list positions are offset by the fixed entries
                        from += _editAdpt._fixedItems;
                        to += _editAdpt._fixedItems;
                        _routesFrag.swapAddresses(from, to);
                        _editAdpt.notifyDataSetChanged();
                    }
                }
            });

            _dragList.setAdapter(_editAdpt);

        }catch (Exception e){
            e.printStackTrace();
            // Any failure, for example a missing routes fragment, returns an empty View so the
            // fragment still has a view.
            l = new View(getActivity());
        }
        return l;
    }

    public void giveRoutesAdapter(Fragment_Routes routesFrag){
        _routesFrag = routesFrag;
    }

    /**
     * Names can be edited only past home and work (index 2 or more), and addresses only when none
     * is set yet. For example, work with a saved address opens with both fields locked.
     */
    private void selectAddress(int index) {
        RouteAddress selectedAddress = _routesFrag.addresses.get(index);
        _lastSelectedAddress = index;
        ((MainActivity) getActivity()).hasOpenedNewActivity = true;
        Intent newPlaceAct = new Intent(getActivity(), Activity_AddPlace.class);
        newPlaceAct.putExtra("existingAddress", selectedAddress);
        newPlaceAct.putExtra("canEditName", (index >= 2));
        newPlaceAct.putExtra("canEditAddress", (selectedAddress.address == null));
        newPlaceAct.putExtra("yourLocation", _routesFrag.getYourLocation());
        newPlaceAct.putExtra("fromEdit", true);
        startActivityForResult(newPlaceAct, 4028);
    }

    /**
     * Home and work are not in the adapter's list, so they are refreshed by binding their static
     * views again. Other indexes are ignored.
     */
    private void updateFixedView(int index)
    {
        switch (index)
        {
            case 0:
            {
                ViewGroup convertView = (ViewGroup) getView().findViewById(R.id.traffic_editroute_home);
                setupFixedViews(0, convertView);
            }
            break;
            case 1:
            {
                ViewGroup convertView = (ViewGroup) getView().findViewById(R.id.traffic_editroute_work);
                setupFixedViews(1, convertView);
            }
            break;
        }
    }

    /**
     * Home and work entries are only cleared and keep their slots, while any other place is
     * removed from the list.
     */
    private void deleteAddress(int index) {
        if (index < _editAdpt._fixedItems) {
            _routesFrag.clearAddressForPlace(index);
            updateFixedView(index);
        }
        else {
            _routesFrag.deletePlace(index);
            _editAdpt.notifyDataSetChanged();
        }
    }

    private void setupFixedViews(int position, View convertView)
    {
        try{
            _editAdpt.populateView(convertView, position);
        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 4028: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        RouteAddress ma = data.getParcelableExtra("modifiedAddress");
                        if (ma != null) {
                            // With no edited index, the returned address is added as a new place.
                            if (_lastSelectedAddress != -1) {
                                _routesFrag.updatePlace(_lastSelectedAddress, ma);
                                if(_lastSelectedAddress < _editAdpt._fixedItems)
                                    updateFixedView(_lastSelectedAddress);
                                else
                                    _editAdpt.notifyDataSetChanged();
                            } else {
                                _routesFrag.addPlace(ma);
                                _editAdpt.notifyDataSetChanged();
                            }
                        }
                    }
                }
                // Cleared for every result code, so a cancelled edit is not applied to the next
                // result.
                _lastSelectedAddress = -1;
                break;
            }
            default:
                break;
        }
    }
}
