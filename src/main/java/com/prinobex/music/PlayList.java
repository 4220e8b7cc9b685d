/*
 * A single shared playlist that holds the audio files and a cursor, and hands out tracks by
 * stepping forward, stepping back, wrapping around, or picking at random. Each navigation method
 * clears the current file, moves the cursor, stores the chosen file and, when a front end is
 * attached, passes it to changeFile, even when it is null. Cursor access is synchronized on the
 * enum instance.
 */
package com.prinobex.music;

import android.app.Service;

import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public enum PlayList {
    instance;
    /**
     * Public and copy-on-write, so other threads can replace entries without the lock; each method
     * checks the size as it is at that moment.
     */
    public  List<AudioFile> files=new CopyOnWriteArrayList<AudioFile>();
    private AudioFile current;
    /**
     * A cursor of -1 sits before the first item, so the first nextFile or nextLoopFile returns
     * index 0.
     */
    private int nextItem=-1;
    private int repeat=0;
    private int shuffle=0;
    public Service service=null;
    public FragmentMusic frontEnd=null;
    public synchronized int getShuffle()
    {
        return shuffle;
    }
    public synchronized void setShuffle(int s)
    {
        shuffle=s;
    }

    public synchronized int getRepeat()
    {
        return repeat;
    }
    public synchronized void setRepeat(int r)
    {
        repeat=r;
    }
    /**
     * Возвращает текущий файл
     */
    public synchronized AudioFile getCurrent()
    {
        return current;
    }

    public synchronized void setNextItem(int n){
        if(!this.files.isEmpty()) {
            if(n>=files.size()){
                nextItem=0;
            }else{
                nextItem=n;
            }
            // Stores n-1 so that the following step forward lands on n: with 5 files,
            // setNextItem(3) stores 2 and nextFile returns index 3, while n of 5 or more stores -1
            // and restarts at index 0.
            nextItem--;
        }
    };
    /**
     * Устанавливает следующий файл
     */
    public synchronized AudioFile nextFile()
    {
            current=null;

            if(!this.files.isEmpty()) {
                nextItem++;
                if(nextItem<files.size()&&nextItem>=0)
                {
                    current=files.get(nextItem);
                }else {
                    // Past the end the result is null and the cursor stays on the last index: with
                    // 3 files and cursor 2, nextFile returns null and leaves 2.
                    if(nextItem>=files.size()){
                        nextItem=files.size()-1;

                    }
                }
            }
            if(frontEnd!=null)frontEnd.changeFile(current);
        return current;
    }

    public synchronized AudioFile prevFile()
    {
        current=null;

            if(!this.files.isEmpty()) {
                nextItem--;


                if(nextItem<files.size()&&nextItem>=0)
                {
                    current=files.get(nextItem);
                }else {
                    // Before the start the result is null and the cursor is held at 0, so the next
                    // nextFile returns index 1.
                    if(nextItem<0){
                        nextItem=0;

                    }
                }
            }
        if(frontEnd!=null)frontEnd.changeFile(current);
        return current;
    }

    public synchronized AudioFile nextLoopFile()
    {
            current=null;

            if(!this.files.isEmpty()) {
                nextItem++;

                // Wraps around: with 4 files, cursor 3 becomes 0; the negative check catches a
                // cursor set below -1 by setNextItem.
                if(nextItem>=files.size()){
                    nextItem=0;
                }
                if(nextItem<0){
                    nextItem=files.size()-1;

                }

                current=files.get(nextItem);

            }
        if(frontEnd!=null)frontEnd.changeFile(current);
        return current;
    }
    public synchronized AudioFile prevLoopFile()
    {
            current=null;

            if(!this.files.isEmpty()) {
                nextItem--;

                // Wraps backwards: with 4 files, cursor 0 becomes 3; the upper check covers a
                // cursor left past a list that has shrunk.
                if(nextItem>=files.size()){
                    nextItem=0;
                }
                if(nextItem<0){
                    nextItem=files.size()-1;

                }

                current=files.get(nextItem);

            }
        if(frontEnd!=null)frontEnd.changeFile(current);
        return current;
    }
    /**
     * Устанавливает следующий файл. При случайном
     */
    public synchronized AudioFile randomFile()
    {
            current=null;

            if(!this.files.isEmpty())
            {
                Random r=new Random();
                // nextInt gives 0 to size-1, so the range checks below only matter if the list
                // changes in between; the same file may be picked twice in a row.
                nextItem=r.nextInt(files.size());

                if(nextItem>=files.size()){
                    nextItem=0;
                }
                if(nextItem<0){
                    nextItem=files.size()-1;

                }

                current=files.get(nextItem);

            }
        if(frontEnd!=null)frontEnd.changeFile(current);
        return current;

    }
}
