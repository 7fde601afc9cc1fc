package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rebha.nestien.R;

import java.util.List;

import app.model.CommentItem;

/**
 * Lists the comments of a knowledge bank article, one row each: who wrote it, when, and the text.
 */
public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private List<CommentItem> comments;
    private Context context;

    public CommentAdapter(Context context, List<CommentItem> comments) {
        this.context = context;
        // The caller's list is kept as given; the adapter holds no copy of it.
        this.comments = comments;
    }

    /**
     * Each holder looks up its three text views once, when its row is inflated.
     */
    public class CommentViewHolder extends RecyclerView.ViewHolder {
        public TextView employeeText, dateText, commentText;

        public CommentViewHolder(View itemView) {
            super(itemView);
            employeeText = itemView.findViewById(R.id.comment_employee);
            dateText = itemView.findViewById(R.id.comment_date);
            commentText = itemView.findViewById(R.id.comment_text);
        }
    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        // All three texts are set on every bind, so a recycled row shows nothing from the comment
        // it held before.
        CommentItem comment = comments.get(position);
        holder.employeeText.setText(comment.getEmployeeName());
        holder.dateText.setText(comment.getCommentDate());
        holder.commentText.setText(comment.getComment());
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context from the constructor; false leaves attaching the row to the
        // RecyclerView.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.iss_comment_adapter, parent, false);
        return new CommentViewHolder(view);
    }
}
