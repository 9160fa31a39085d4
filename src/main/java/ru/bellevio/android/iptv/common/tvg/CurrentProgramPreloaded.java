/*
 * Feeds CurrentProgram from a program list held in memory, picking the current and next entry
 * itself on every update, and reports changes of the current program to registered observers.
 * Observers get the current program at once when added, and again each time it differs from the
 * previous one.
 */
package ru.bellevio.android.iptv.common.tvg;

import android.content.Context;

import androidx.lifecycle.Observer;

import java.util.ArrayList;
import java.util.List;

import app.epg.Channel;
import epg.cache.Program;
import ru.bellevio.android.iptv.common.player.progress.CatchupProgressProvider;

public class CurrentProgramPreloaded extends CurrentProgram {
    private final List<Program> programs;
    private final List<Observer<Program>> observers = new ArrayList<>();

    public CurrentProgramPreloaded(Channel channel, List<Program> programs) {
        super(channel);
        this.programs = programs;
    }

    @Override
    protected void onProgramChanged(Program previous, Program current, Program next) {
        if (previous != current) {
            if (!observers.isEmpty()) {
                Program program = getCurrent();
                for (Observer<Program> observer : new ArrayList<>(observers))
                    observer.onChanged(program);
            }
        }
    }

    @Override
    public void update(long currentTime) {
        Program current = null;
        Program next = null;
        for (int i = 0; i < programs.size(); i++) {
            Program p = programs.get(i);
            if (p.getStartTime() <= currentTime) {
                if (currentTime < p.getEndTime()) {
                    current = p;
                    next = ++i < programs.size() ? programs.get(i) : null;
                    break;
                }
            // the first program starting after currentTime becomes the next one
            } else if (next == null) {
                next = p;
            }
        }

        setPrograms(current, next, currentTime);
        super.update(currentTime);
    }

    /**
     * Only the first program that CatchupProgressProvider does not treat as untitled decides the
     * answer; an empty list, or one holding only such programs, gives false.
     */
    public boolean hasStarted(Context context, long currentTime) {
        for (Program p : programs) {
            if (!CatchupProgressProvider.isNoTitleProgram(context, p)) {
                return currentTime >= p.getStartTime();
            }
        }

        return false;
    }

    public void addObserver(Observer<Program> observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
            observer.onChanged(getCurrent());
        }
    }

    public void removeObserver(Observer<Program> observer) {
        observers.remove(observer);
    }

    @Override
    public String toString() {
        String programsString;
        if (programs.size() == 0) {
            programsString = "";
        } else {
            // at most the first 20 programs, one per line
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < Math.min(programs.size(), 20); i++) {
                builder.append(programs.get(i));
                builder.append("\n");
            }
            builder.setLength(builder.length() - 1);
            programsString = builder.toString();
        }
        return "CurrentProgramPreloaded{" +
                "_programs=" + programsString +
                '}';
    }
}
