/*
 * Holds the fields of one saved or listed entry: id, title, comm, image, url, noa and catid. Each
 * constructor fills a different subset and leaves the rest null, and getters and setters read or
 * replace single fields. PlayImage and PlayVideo build these to add or delete favourites.
 */
package net.valvirio;

public class RowItem 
{
/**
 * title and comm are declared at the bottom of the class but belong to it like these.
 */
private String Id,Url ,Image,noa,catid;

public RowItem()
{
}

public RowItem(String title, String comm) {
    this.title = title;
    this.comm = comm;
}

/**
 * Note the order: the third argument goes to comm, not Image, so new RowItem(id, name, url) stores
 * the url as comm.
 */
public RowItem(String id, String title, String comm) {
    this.Id = id;
    this.title = title;
    this.comm = comm;
}

public RowItem(String title, String image, String comm, String noa) {
    this.Id = null;
    this.Image = image;
    this.title = title;
    this.comm = comm;
    this.noa=noa;

}


public RowItem(String id, String title, String image, String comm, String url, String noa) {
    this.Id = id;
    this.Image = image;
    this.title = title;
    this.comm = comm;
    Url = url;
    this.noa=noa;
   }

public RowItem(String id, String title, String image, String comm, String url, String noa, String catid) {
    this.Id = id;
    this.Image = image;
    this.title = title;
    this.comm = comm;
    Url = url;
    this.noa=noa;
    this.catid=catid;
   }

public String getId() {
 return Id;
}

public void setId(String id) {
 this.Id = id;
}

public String getImage() {
 return Image;
}

public void setImage(String image) {
 this.Image = image;
}

public String getnoa() {
    return noa;

}

public void setnoa(String noa) {
    this.noa = noa;

}


public String getcatid() {
    return catid;

}

public void setcatid(String catid) {
    this.catid = catid;

}
public String getComm() {
    return comm;

}

public void setComm(String comm) {
    this.comm = comm;

}


public String getTitle() {
    return title;
}

public void setTitle(String title) {
    this.title = title;
}



public String getUrl() {
    return Url;
}

public void setUrl(String url) {
    Url = url;
}
private String title,comm;


@Override
public String toString() {
    // A null title or comm prints as the word "null", such as "T\nnull".
    return title + "\n" + comm ;
}
}
