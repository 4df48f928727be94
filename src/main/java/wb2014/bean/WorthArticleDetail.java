package wb2014.bean;

import com.j256.ormlite.field.DatabaseField;

import kl.toolkit.bean.BaseJsonBean;
import kl.toolkit.bean.FieldAttri;

public class WorthArticleDetail extends BaseJsonBean
{
    /**
     * The only field here mapped for ORMLite as well as for JSON.
     */
    @DatabaseField
    @FieldAttri
    long article_id;
    
    @FieldAttri
    int praise_num;
    @FieldAttri
    int tread_num;
    @FieldAttri
    int comment_num;
    
    /**
     * Kept as a double, not as an int count.
     */
    @FieldAttri
    double percentage;

    
    
    
    /**
     * @param article_id the article_id to set
     */
    public void setArticle_id(long article_id)
    {
        this.article_id = article_id;
    }
    

    /**
     * @param praise_num the praise_num to set
     */
    public void setPraise_num(int praise_num)
    {
        this.praise_num = praise_num;
    }

    /**
     * @param tread_num the tread_num to set
     */
    public void setTread_num(int tread_num)
    {
        this.tread_num = tread_num;
    }

    /**
     * @param comment_num the comment_num to set
     */
    public void setComment_num(int comment_num)
    {
        this.comment_num = comment_num;
    }

    /**
     * @param percentage the percentage to set
     */
    public void setPercentage(double percentage)
    {
        this.percentage = percentage;
    }

    /**
     * @return the article_id
     */
    public long getArticle_id()
    {
        return article_id;
    }

    /**
     * @return the praise_num
     */
    public int getPraise_num()
    {
        return praise_num;
    }

    /**
     * @return the tread_num
     */
    public int getTread_num()
    {
        return tread_num;
    }

    /**
     * @return the comment_num
     */
    public int getComment_num()
    {
        return comment_num;
    }

    /**
     * @return the percentage
     */
    public double getPercentage()
    {
        return percentage;
    }
    
    
}
