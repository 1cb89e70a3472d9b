/*
 * Groups a module's header data with its resources, banners and child sub-modules, and can be
 * passed between Android components as a Parcelable. Both the outer class and the nested
 * SubVideoModuleBean can be filled from a SmallTypeResourceBean, which supplies a resource list
 * and a type. Only part of each object crosses a parcel: the outer bean writes id, nickname, type
 * and the sub-module list, and each sub-module writes its scalar fields and category name. In each
 * class the parcel constructor must read in the same order that writeToParcel writes.
 */
package com.lanrero.sdk.resource.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeBean;
import com.lanrero.sdk.resource.bean.smallvideo.SmallTypeResourceBean;

import java.util.ArrayList;
import java.util.List;

public class VideoModuleBean implements Parcelable {
    private int id;
    private String nickname;
    private int type;
    private int category_id;
    /**
     * Initialised to empty lists so the getters return non-null until a setter replaces them; a
     * copy built from a parcel also starts from these empty lists.
     */
    private List<ResourceBean> resourceBeanList = new ArrayList<>();
    private List<BannerBean> bannersList = new ArrayList<>();//顶部banners
    private List<SubVideoModuleBean> list = new ArrayList<>(); //子资源集合

    public static final int TYPE_ADVERT = -100; //广告

    /**
     * Public and also reachable through a getter and setter; it is not written to the parcel, so a
     * copy made from one has it null.
     */
    public ResourceTypeBean parentTypeBean;

    public VideoModuleBean() {
    }


    /**
     * Reads in exactly the order writeToParcel writes; resourceBeanList, bannersList, category_id
     * and parentTypeBean are not read and keep their field defaults.
     */
    protected VideoModuleBean(Parcel in) {
        id = in.readInt();
        nickname = in.readString();
        type = in.readInt();
        list = in.createTypedArrayList(SubVideoModuleBean.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild the bean from a parcel.
     */
    public static final Creator<VideoModuleBean> CREATOR = new Creator<VideoModuleBean>() {
        @Override
        public VideoModuleBean createFromParcel(Parcel in) {
            return new VideoModuleBean(in);
        }

        @Override
        public VideoModuleBean[] newArray(int size) {
            return new VideoModuleBean[size];
        }
    };

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ResourceTypeBean getParentTypeBean() {
        return parentTypeBean;
    }

    public void setParentTypeBean(ResourceTypeBean parentTypeBean) {
        this.parentTypeBean = parentTypeBean;
    }

    public List<SubVideoModuleBean> getList() {
        return list;
    }

    public void setList(List<SubVideoModuleBean> list) {
        this.list = list;
    }

    public List<ResourceBean> getResourceBeanList() {
        return resourceBeanList;
    }

    public void setResourceBeanList(List<ResourceBean> resourceBeanList) {
        this.resourceBeanList = resourceBeanList;
    }

    /**
     * Takes the resource list from the argument, which must be non-null, and the category id from
     * its type; when there is no type, the earlier category id stays.
     */
    public void setSmallTypeResourceBean(SmallTypeResourceBean smallTypeResourceBean) {
        resourceBeanList = smallTypeResourceBean.getResourceList();
        SmallTypeBean smallTypeBean = smallTypeResourceBean.getType();
        if (smallTypeBean != null) {
            category_id = smallTypeBean.getId();
        }

    }

    public int getCategoryId() {
        return category_id;
    }

    public void setCategoryId(int category_id) {
        this.category_id = category_id;
    }

    public List<BannerBean> getBannersList() {
        return bannersList;
    }

    public void setBannersList(List<BannerBean> bannersList) {
        this.bannersList = bannersList;
    }

    /**
     * 0 tells Android the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(nickname);
        dest.writeInt(type);
        // Writes each sub-module through its own writeToParcel, matching createTypedArrayList on
        // the read side.
        dest.writeTypedList(list);
    }


    public static class SubVideoModuleBean implements Parcelable {

        private int id;
        private String nickname;
        private int show_tp;
        private int menu_tp;
        private String title;
        private String cover;
        private int count;

        private List<ResourceBean> resourceBeanList = new ArrayList<>();

        /**
         * Stored together with its type by setSmallTypeResourceBean; neither is written to the
         * parcel.
         */
        private SmallTypeResourceBean smallTypeResourceBean;
        private SmallTypeBean smallTypeBean;
        private int category_id;
        private String categoryName;


        public SubVideoModuleBean() {
        }

        /**
         * Mirrors writeToParcel field for field; resourceBeanList comes back as the empty initial
         * list and both small type fields come back null.
         */
        protected SubVideoModuleBean(Parcel in) {
            id = in.readInt();
            nickname = in.readString();
            show_tp = in.readInt();
            menu_tp = in.readInt();
            title = in.readString();
            cover = in.readString();
            count = in.readInt();
            category_id = in.readInt();
            categoryName = in.readString();
        }

        public static final Creator<SubVideoModuleBean> CREATOR = new Creator<SubVideoModuleBean>() {
            @Override
            public SubVideoModuleBean createFromParcel(Parcel in) {
                return new SubVideoModuleBean(in);
            }

            @Override
            public SubVideoModuleBean[] newArray(int size) {
                return new SubVideoModuleBean[size];
            }
        };

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getCategory_id() {
            return category_id;
        }

        public void setCategory_id(int category_id) {
            this.category_id = category_id;
        }

        public String getCategoryName() {
            return categoryName;
        }

        public void setCategoryName(String categoryName) {
            this.categoryName = categoryName;
        }

        public SmallTypeResourceBean getSmallTypeResourceBean() {
            return smallTypeResourceBean;
        }


        /**
         * Unlike the outer method of the same name, this stores the argument and takes the
         * category name, not the id, from its type; a null type leaves categoryName unchanged. The
         * argument must be non-null.
         */
        public void setSmallTypeResourceBean(SmallTypeResourceBean smallTypeResourceBean) {
            this.smallTypeResourceBean = smallTypeResourceBean;
            smallTypeBean = smallTypeResourceBean.getType();
            resourceBeanList = smallTypeResourceBean.getResourceList();
            if (smallTypeBean != null) {
                categoryName = smallTypeBean.getName();
            }
        }

        public void setResourceBeanList(List<ResourceBean> resourceBeanList) {
            this.resourceBeanList = resourceBeanList;
        }

        public List<ResourceBean> getResourceBeanList() {
            return resourceBeanList;
        }

        public SmallTypeBean getSmallTypeBean() {
            return smallTypeBean;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getShow_tp() {
            return show_tp;
        }

        public void setShow_tp(int show_tp) {
            this.show_tp = show_tp;
        }

        public int getMenu_tp() {
            return menu_tp;
        }

        public void setMenu_tp(int menu_tp) {
            this.menu_tp = menu_tp;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public int getCount() {
            return count;
        }

        public void setCount(int count) {
            this.count = count;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // This order is the contract with the parcel constructor; a new field must be added at
            // the same position in both.
            dest.writeInt(id);
            dest.writeString(nickname);
            dest.writeInt(show_tp);
            dest.writeInt(menu_tp);
            dest.writeString(title);
            dest.writeString(cover);
            dest.writeInt(count);
            dest.writeInt(category_id);
            dest.writeString(categoryName);
        }
    }
}
