/*
 * Keeps incident view models keyed by incident id for the session. Server incidents arrive through
 * put(Incident), and the user's own reports arrive through the coordinate overloads, which always
 * mark entries user-reported. setActive clears every active flag before setting one, and getActive
 * returns the first active entry it finds. Because the backing map is a HashMap, getAll returns
 * entries in no set order.
 */
package com.sollario.phone.news12.traffic;

import com.inrix.sdk.model.Incident;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SessionIncidentCache {

    private HashMap<Long, IncidentViewModel> cache = new HashMap<Long, IncidentViewModel>();

    /**
     * Own reports stay, so that put(Incident) carries their userReported flag over to the
     * server's copy; deleting or reviewing one removes it.
     */
    public void clearCache()
    {
        Iterator<IncidentViewModel> models = cache.values().iterator();
        while (models.hasNext())
        {
            // Removing through the iterator avoids the ConcurrentModificationException that
            // calling cache.remove inside this loop would cause.
            if (!models.next().isUserReported()) models.remove();
        }
    }

    public void remove(long id)
    {
        // An id that is not cached is ignored.
        cache.remove(id);
    }

    public void setActive(long id)
    {
        IncidentViewModel found = get(id);
        // An unknown id leaves the current active entry as it was.
        if (found != null)
        {
            //Clear the active flag on every entry first
            for(IncidentViewModel model : cache.values())
            {
                model.setActive(false);
            }
            found.setActive(true);
        }
    }

    public IncidentViewModel getActive()
    {
        IncidentViewModel found = null;
        for(IncidentViewModel model : cache.values())
        {
            if (model.isActive())
            {
                found = model;
                break;
            }
        }
        return found;
    }

    public void put(Incident incident)
    {
        boolean isReported = false;

        // The old entry is read only for its userReported flag. Its active flag and start time are
        // not carried over, so refreshing the active incident clears its selection.
        IncidentViewModel viewModel = get(incident.getId());
        if (viewModel != null)
        {
            isReported = viewModel.isUserReported();
        }

        cache.put(incident.getId(), new IncidentViewModel(incident.getId(), incident.getVersion(), incident.getType(), incident.getLatitude(), incident.getLongitude())
                .setUserReported(isReported)
                .setIncident(incident)
        );
    }

    public void put(long id, int version, int type, double lat, double lng)
    {
        // Replaces any entry with the same id, dropping its incident object and active flag.
        cache.put(id, new IncidentViewModel(id, version, type, lat, lng)
               .setUserReported(true)
        );
    }

    public void put(long id, int version, int type, double lat, double lng, String startTime)
    {
        cache.put(id, new IncidentViewModel(id, version, type, lat, lng)
             .setUserReported(true)
             .setStartTime(startTime)
        );
    }

    public IncidentViewModel get(long id)
    {
       return cache.get(id);
    }

    public List<IncidentViewModel> getAll()
    {
        // The list is new, but its elements are the cached objects themselves, so changing one
        // changes the cache.
        List<IncidentViewModel> result = new LinkedList<IncidentViewModel>();
        for(IncidentViewModel model : cache.values())
        {
          result.add(model);
        }
        return result;
    }
}
