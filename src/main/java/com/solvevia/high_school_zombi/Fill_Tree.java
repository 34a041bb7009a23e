/*
 * Builds the story tree: fillPos creates 59 TextHolder nodes, each given the indices of its two
 * children, and then the constructor loads each node's text from a raw resource, either main or
 * mainsecond. Each resource line feeds one node and is split on "#" into separate entries of that
 * node's textArray. The private file lastCont.txt, read through readLastContainer, holds the last
 * container reached; lines before an offset derived from it are read but not loaded, so earlier
 * nodes stay empty.
 */
package com.solvevia.high_school_zombi;

import android.content.Context;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class Fill_Tree {

    /**
     * Used by readLastContainer and for getFilesDir, while the readers open resources through
     * their own Context argument.
     */
    Context cont;

    public  Fill_Tree(TextHolder[] textHolder,Context cont,boolean secondStory){
        this.cont=cont;

        // Nodes must exist before either reader adds text to them, so fillPos runs first.
        fillPos(textHolder);
        if(secondStory==false) {
            readFile(cont, textHolder);
        }
        else{
            readSecondFile(cont,textHolder);
        }
    }

    //*Присваиваем роли нашим контейнерам*
    public void fillPos(TextHolder[] textHolder){
        // The first three nodes get consecutive pairs: node 0 gets (1,2), node 1 gets (3,4), node
        // 2 gets (5,6).
        int first_child=1;
        int second_child=first_child+1;
        //*Первый ряд - родители*
        for(int i=0;i<3;i++){
            textHolder[i]=new TextHolder(first_child,second_child);
            first_child+=2;
            second_child+=2;
        }
        //*Второй ряд - родители*
        for(int i=3;i<7;i++){
            // Several parents share the same children, so branches merge again; nodes 3 to 6 all
            // lead to 7 and 8.
            textHolder[i]=new TextHolder(7,8);
        }
        //*Третий ряд - родители*
        textHolder[7]=new TextHolder(9,10);
        textHolder[8]=new TextHolder(9,10);
        textHolder[9]=new TextHolder(11,12);
        textHolder[10]=new TextHolder(11,12);
        //Четвертый ряд - родители
        textHolder[11]=new TextHolder(13,14);
        textHolder[12]=new TextHolder(15,16);
        for(int i=13;i<17;i++){
            textHolder[i]=new TextHolder(17,18);
        }
        //Пятый ряд - родители
        textHolder[17]=new TextHolder(19,20);
        textHolder[18]=new TextHolder(19,20);
        textHolder[19]=new TextHolder(21,22);
        textHolder[20]=new TextHolder(23,24);
        for(int i=21;i<23;i++){
            textHolder[i]=new TextHolder(23,24);
        }
        //Шестой ряд - родители
        textHolder[23]=new TextHolder(25,26);
        textHolder[24]=new TextHolder(25,26);
        textHolder[25]=new TextHolder(27,28);
        textHolder[26]=new TextHolder(25,26);
        textHolder[27]=new TextHolder(29,30);
        textHolder[28]=new TextHolder(29,30);
        textHolder[29]=new TextHolder(31,32);
        textHolder[30]=new TextHolder(29,30);
        textHolder[31]=new TextHolder(35,36);
        textHolder[32]=new TextHolder(33,34);
        //Седьмой ряд - родители
        textHolder[33]=new TextHolder(35,36);
        textHolder[34]=new TextHolder(35,36);
        textHolder[35]=new TextHolder(37,38);
        textHolder[36]=new TextHolder(37,38);
        textHolder[37]=new TextHolder(39,40);
        textHolder[38]=new TextHolder(41,42);
        textHolder[39]=new TextHolder(43,44);
        textHolder[40]=new TextHolder(43,44);
        for(int i=41;i<43;i++){
            textHolder[i]=new TextHolder(43,44);
        }
        //Восьмой ряд - родители
        textHolder[43]=new TextHolder(45,46);
        textHolder[44]=new TextHolder(47,48);
        textHolder[45]=new TextHolder(47,48);
        textHolder[46]=new TextHolder(47,48);
        textHolder[47]=new TextHolder(51,52);
        textHolder[48]=new TextHolder(49,50);
        //Девятый ряд - родители
        textHolder[49]=new TextHolder(51,52);
        textHolder[50]=new TextHolder(51,52);
        textHolder[51]=new TextHolder(53,54);
        textHolder[52]=new TextHolder(53,54);
        textHolder[53]=new TextHolder(55,56);
        textHolder[54]=new TextHolder(57,58);
        //Десятый ряд - родители
        textHolder[55]=new TextHolder(53,54);
        textHolder[56]=new TextHolder(53,54);
        //Последние ряды - дети
        textHolder[57]=new TextHolder(0,0);
        textHolder[58]=new TextHolder(0,0);

    }
    //*Читаем файл и вносим текст в каждый контейнер*
    public void readFile(Context cont,TextHolder[] textHolder){
        int lastCont=0;
        File path = this.cont.getFilesDir();
        File a=new File(path,"lastCont.txt");
        // Without the file, loading starts at node 0.
        if(a.exists()){
            lastCont=Integer.parseInt(readLastContainer());
        }
        try {
            if(lastCont>8){
                lastCont-=8;
            }
            InputStream is=cont.getResources().openRawResource(R.raw.main);
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            String all="";
            // Line i of the resource belongs to node i, so the resource is read for exactly 59
            // lines.
            for(int i=0;i<59;i++) {
                all=br.readLine();
                if(i>=lastCont) {
                    // Each piece before a "#" becomes one entry, and the loop stops once two or
                    // fewer characters remain; for example, "Hi#Yo#" yields "Hi" and "Yo", then
                    // the empty rest ends the loop, and any trailing remainder of up to two
                    // characters is dropped.
                    while (all.length() > 2) {
                        String text = all.substring(0, all.indexOf("#"));
                        textHolder[i].textArray.add(text);
                        all = all.substring(all.indexOf("#") + 1, all.length());
                    }
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(cont,"FileNotFoundException",Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public void readSecondFile(Context cont,TextHolder[] textHolder){
        // Without a saved value, loading starts at node 13, which matches the loop's first index.
        int lastCont=13;
        File path = this.cont.getFilesDir();
        File a=new File(path,"lastCont.txt");
        if(a.exists()){
            lastCont=Integer.parseInt(readLastContainer());
        }
        try {
            if(lastCont>8){
                lastCont-=8;
            }
            InputStream is=cont.getResources().openRawResource(R.raw.mainsecond);
            BufferedReader br=new BufferedReader(new InputStreamReader(is));
            String all="";
            for(int i=13;i<59;i++) {
                all=br.readLine();
                if(i>=lastCont) {
                    while (all.length() > 2) {
                        String text = all.substring(0, all.indexOf("#"));
                        textHolder[i].textArray.add(text);
                        all = all.substring(all.indexOf("#") + 1, all.length());
                    }
                }
            }
            br.close();
        } catch (FileNotFoundException e) {
            Toast.makeText(cont, "FileNotFoundException", Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    //*Определяем последний пройденный контейнер*
    public String readLastContainer(){
        // Returns the first line of lastCont.txt, or the empty string if opening or reading
        // throws.
        String line="";
        try {
            FileInputStream fin = cont.openFileInput("lastCont.txt");
            BufferedReader bin=new BufferedReader(new InputStreamReader(fin));
            line=bin.readLine();
            bin.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return line;

    }
}
